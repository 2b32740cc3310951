package com.solvolia.cox.tvconnect.middleware.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps a channel number to a Station; both are required.
 */
@DatabaseTable(tableName = "channel_map")
public class ChannelMap extends Entity {
    /**
     * The station is refreshed automatically on read.
     */
    @DatabaseField(columnName = "station_id", foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private  Station station;

    @DatabaseField(columnName = "channel_number", canBeNull = false)
    private Integer channel;

    /**
     * @return the channel
     */
    public Integer getChannel() {
        return channel;
    }

    /**
     * @param channel the channel to set
     */
    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    /**
     * @return the station
     */
    public Station getStation() {
        return station;
    }

    /**
     * @param station the station to set
     */
    public void setStation(Station station) {
        this.station = station;
    }
}
