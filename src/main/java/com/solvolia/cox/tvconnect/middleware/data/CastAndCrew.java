package com.solvolia.cox.tvconnect.middleware.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cast or crew entry tied to one Event; the names, role and event are all required columns.
 */
@DatabaseTable(tableName = "cast_and_crew")
public class CastAndCrew extends Entity {

    //This member corresponds to First name of cast and crew.
    @DatabaseField(columnName = "first_name", canBeNull = false)
    private String fName;

    //This member corresponds to Last name of cast and crew.
    @DatabaseField(columnName = "last_name",  canBeNull = false)
    private String lName;

    //This member corresponds to Role played in movie.
    @DatabaseField(columnName = "role", canBeNull = false)
    private String role;

    /**
     * The event is loaded automatically when this row is read, which costs an extra query per row.
     */
    @DatabaseField(columnName = "event_id",  foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private Event event;

    /**
     * @param fName the fName to set
     */
    public final void setfName(String fName) {
        this.fName = fName;
    }

    /**
     * @return the fName
     */
    public final String getfName() {
        return fName;
    }

    /**
     * @param lName the lName to set
     */
    public final void setlName(String lName) {
        this.lName = lName;
    }

    /**
     * @return the lName
     */
    public final String getlName() {
        return lName;
    }

    /**
     * @param role the role to set
     */
    public final void setRole(String role) {
        this.role = role;
    }

    /**
     * @return the role
     */
    public final String getRole() {
        return role;
    }

    /**
     * @return the event
     */
    public Event getEvent() {
        return event;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
        this.event = event;
    }
}
