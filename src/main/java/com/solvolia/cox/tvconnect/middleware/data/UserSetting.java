package com.solvolia.cox.tvconnect.middleware.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * UserSetting class, consists some user settings
 */
@DatabaseTable(tableName = "user_settings")
public class UserSetting extends Entity {

    /**
     * Primitive, so an unset value reads as false.
     */
    @DatabaseField(columnName = "closed_captioning", canBeNull = true)
    private boolean closedCaptioning;

    /**
     * The source_id column holds the source id of the last played channel. It is null until
     * setLastPlayedChannelSourceId is called.
     */
    @DatabaseField(columnName = "source_id", canBeNull = true)
    private Long lastPlayedChannel;

    /**
     * get last played channel source id
     * @return source id of last played channel
     */
    public Long getLastPlayedChannelSourceId() {
        return lastPlayedChannel;
    }

    /**
     * set last played source id
     * @param sourceId source id to be set
     */
    public void setLastPlayedChannelSourceId(long sourceId) {
        this.lastPlayedChannel = sourceId;
    }

    /**
     * @return the closedCaptioning
     */
    public boolean isClosedCaptioning() {
        return closedCaptioning;
    }

    /**
     * Set closed captioning
     * @param cc the closedCaptioning to set
     */
    public void setClosedCaptioning(boolean cc) {
        this.closedCaptioning = cc;
    }
}
