package com.solvolia.cox.tvconnect.middleware.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One content advisory of an Event, in English.
 */
@DatabaseTable(tableName = "advisory")
public class Advisory extends Entity {

    //This member corresponds to the advisory text, e.g. "Violence".
    @DatabaseField(columnName = "english")
    private String english;

    /**
     * Every advisory must be saved with its event. Querying an advisory loads the full event with
     * it.
     */
    @DatabaseField(columnName = "event_id", foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private Event event;

    /**
     * @param english the advisory text to set
     */
    public void setEnglish(String english) {
        this.english = english;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
        this.event = event;
    }
}
