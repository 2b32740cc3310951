package com.solvolia.cox.tvconnect.middleware.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One genre name of an Event.
 */
@DatabaseTable(tableName = "genre")
public class Genre extends Entity {

    //This member corresponds to the genre name, e.g. "Movies".
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Every genre must be saved with its event. Querying a genre loads the full event with it.
     */
    @DatabaseField(columnName = "event_id", foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private Event event;

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
        this.event = event;
    }
}
