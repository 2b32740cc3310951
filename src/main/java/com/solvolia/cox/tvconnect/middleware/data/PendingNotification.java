package com.solvolia.cox.tvconnect.middleware.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A notification waiting to be shown; the earliest start time is shown first.
 */
@DatabaseTable(tableName = "pending_notification")
public class PendingNotification extends Entity {

    /**
     * Stored as epoch milliseconds (DATE_LONG) and never null, so rows order by start time as
     * plain numbers.
     */
    @DatabaseField(columnName = "start_time", dataType = DataType.DATE_LONG, canBeNull = false)
    private Date startTime;
}
