package com.solvolia.cox.tvconnect.middleware.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One row per archive download run; start time is unique, so a second row with the same start time
 * is rejected.
 */
@DatabaseTable(tableName = "archive_history")
public class ArchiveHistory extends Entity {

    /**
     * Stored as epoch milliseconds in a long column and required, as is expire time.
     */
    @DatabaseField(columnName = "start_time", dataType = DataType.DATE_LONG, canBeNull = false, unique = true)
    private Date startTime;

    @DatabaseField(columnName = "status", canBeNull = false)
    private DownloadStatus status;

    @DatabaseField(columnName = "expire_time", dataType = DataType.DATE_LONG, canBeNull = false)
    private Date expireTime;

    /**
     * @return the startTime
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the status
     */
    public DownloadStatus getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    /**
     * @return the expireTime
     */
    public Date getExpireTime() {
        return expireTime;
    }

    /**
     * @param expireTime the expireTime to set
     */
    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }


}
