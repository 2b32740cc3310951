/*
 * Holds one TV station as an ORMLite row in the stations table and fills it from a JSON object.
 * fromJson copies the name, call sign, source id, pay-per-view and HD flags, and up to three logo
 * URLs keyed by dimension. The channel number, stream URL and IP flag are set only through their
 * setters. generateId builds the primary key from the source id and channel number, so both should
 * be set before it is called. getChannelLogoUrl picks the largest logo that is available.
 */
package com.solvolia.cox.tvconnect.middleware.data;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Station. Represents one station
 */
@DatabaseTable(tableName = "stations")
public class Station {


    /**
     * callSign and name are declared canBeNull = false, but fromJson leaves them unset when their
     * keys are absent, and their getters turn null into an empty string either way.
     */
    @DatabaseField(columnName = "call_sign", canBeNull = false)
    private String callSign;

    /**
     * Primary key of the stations table; generateId fills it as "sourceId#channelNumber", and
     * setId can overwrite it directly.
     */
    @DatabaseField(columnName = "_id", id = true, canBeNull = false)
    private String id;

    @DatabaseField(columnName = "name", canBeNull = false)
    private String name;
    
    @DatabaseField(columnName = "sourceId", canBeNull = false)
    private long sourceId;

    @DatabaseField(columnName = "ip_enabled", canBeNull = false)
    private boolean ipEnabled;

    @DatabaseField(columnName = "stream_url", canBeNull = true)
    private String streamUrl;

    @DatabaseField(columnName = "logo", canBeNull = true)
    private String logoUrl;

    @DatabaseField(columnName = "small_logo", canBeNull = true)
    private String smallLogoUrl;

    @DatabaseField(columnName = "large_logo", canBeNull = true)
    private String largeLogoUrl;

    @DatabaseField(columnName = "ppv", canBeNull = false)
    private boolean ppv;

    @DatabaseField(columnName = "hd", canBeNull = false)
    private boolean hd;

    /**
     * Nullable; when it is null, generateId uses 0 in its place.
     */
    @DatabaseField(columnName = "channel_number", canBeNull = true)
    private Integer channelNumber;

    /**
     * Keys inside the JSON "logos" object: fromJson maps 96X48 to largeLogoUrl, 40X40 to logoUrl
     * and 30X30 to smallLogoUrl.
     */
    public static final String LARGE_LOGO_DIMENSION = "96X48";
    public static final String CSL_LOGO_DIMENSION = "40X40";
    public static final String DCRM_LOGO_DIMENSION = "30X30";
    
    private static final String COMMA_DELIMITER = ",";
    /**
     * Separates the source id from the channel number in the id built by generateId.
     */
    private static final String STATION_CHANNEL_DELIMITER = "#";
    /**
     * Returned by getCallSign, getName and getStreamURL in place of null, so callers can use the
     * result without a null check.
     */
    private static final String NULL_STRING = "";
    
    private static final String TAG = Station.class.getName();

    public final void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public final long getSourceId() {
        return sourceId;
    }

    public final void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public final String getCallSign() {
        // Null and empty both collapse to "", so a caller cannot tell an unset call sign from an
        // empty one.
        if (callSign == null || callSign.isEmpty()) {
            return NULL_STRING;
        }
        return callSign;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        if (name == null || name.isEmpty()) {
            return NULL_STRING;
        }
        return name;
    }

    public final void setIpEnabled(boolean ipEnabled) {
        this.ipEnabled = ipEnabled;
    }

    public final boolean isIpEnabled() {
        return ipEnabled;
    }

    public final void setStreamURL(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public final String getStreamURL() {
        // Unlike getCallSign and getName, only null is replaced here; an empty stream URL is
        // returned as it is.
        if (streamUrl == null) {
            return NULL_STRING;
        }
        return streamUrl;
    }

    /**
     * @return the smallLogoUrl
     */
    public String getSmallLogoUrl() {
        return smallLogoUrl;
    }

    /**
     * @param smallLogoUrl the smallLogoUrl to set
     */
    public void setSmallLogoUrl(String smallLogoUrl) {
        this.smallLogoUrl = smallLogoUrl;
    }

    /**
     * @return the logoUrl
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * @param logoUrl the logoUrl to set
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * @return the largeLogoUrl
     */
    public String getLargeLogoUrl() {
        return largeLogoUrl;
    }

    /**
     * @param largeLogoUrl the largeLogoUrl to set
     */
    public void setLargeLogoUrl(String largeLogoUrl) {
        this.largeLogoUrl = largeLogoUrl;
    }

    /**
     * @return station string.
     */
    public String toString() {
        // Prints the raw fields, so unset strings show as "null" here even where their getters
        // return "".
        StringBuffer sb = new StringBuffer();
        sb.append("Station name : " + name + "\n");
        sb.append("Station ID : " + id + "\n");
        sb.append("Station SOURCE ID : " + sourceId + "\n");
        sb.append("Station callSign : " + callSign + "\n");
        sb.append("Station ipEnabled : " + ipEnabled + "\n");
        sb.append("Station streamUrl : " + streamUrl + "\n");
        sb.append("Station smallLogoUrl : " + smallLogoUrl + "\n");
        sb.append("Station logoUrl : " + logoUrl + "\n");
        sb.append("Station largeLogoUrl : " + largeLogoUrl + "\n");
        sb.append("Station channelNumber : " + channelNumber + "\n");
        return sb.toString();
    }

    /**
     * Convert from JSON.
     * @param data the station data.
     * @return the Station.
     */
    public Station fromJson(JSONObject data) {
        // Keys are read one at a time. If one throws JSONException, the catch only logs it: fields
        // set before that key keep their new values, later ones keep their old values, and the
        // same object is still returned.
        try {
            if (data.has("name") && data.getString("name") != null) {
            setName(data.getString("name"));
            }
            if (data.has("callSign") && data.getString("callSign") != null) {
            setCallSign(data.getString("callSign"));
            }
            if (data.has("sourceId") && data.getString("sourceId") != null) {
            setSourceId(data.getLong("sourceId"));
            }
            // ppv and hd change only when their keys are present; otherwise they keep their
            // previous values, which are false on a new object.
            if (data.has("ppv")) {
                setPpv(data.getBoolean("ppv"));
            }
            if (data.has("hd")) {
                setHd(data.getBoolean("hd"));
            }
            
            // Each dimension is optional and overwrites only its own field, so a missing dimension
            // leaves any earlier URL in place.
            if (data.has("logos")) {
                JSONObject logos = data.getJSONObject("logos");
                if (logos.has(DCRM_LOGO_DIMENSION)) {
                    setSmallLogoUrl(logos.getString(DCRM_LOGO_DIMENSION));
                }
                if (logos.has(CSL_LOGO_DIMENSION)) {
                    setLogoUrl(logos.getString(CSL_LOGO_DIMENSION));
                }
                if (logos.has(LARGE_LOGO_DIMENSION)) {
                    setLargeLogoUrl(logos.getString(LARGE_LOGO_DIMENSION));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error in unmarshalling Station from JSON ", e);
        }

        return this;
    }

    /**
     * @return the channelNumber
     */
    public Integer getChannelNumber() {
        return channelNumber;
    }

    /**
     * @param channelNumber the channelNumber to set
     */
    public void setChannelNumber(Integer channelNumber) {
        this.channelNumber = channelNumber;
    }

    public boolean isPpv() {
        return ppv;
    }

    public void setPpv(boolean ppv) {
        this.ppv = ppv;
    }

    public boolean isHd() {
        return hd;
    }

    public void setHd(boolean hd) {
        this.hd = hd;
    }
    
    /**
     * generate unique id for station
     * Unique id consist of source ID and channel number
     */
    public void generateId() {
        // Example: sourceId 1234 with channelNumber 5 gives "1234#5"; with no channel number it
        // gives "1234#0". An unset sourceId counts as 0, so the result would be "0#5".
        Integer chNum = channelNumber == null ? 0 : channelNumber;
        String uniqueId = String.valueOf(sourceId).concat(STATION_CHANNEL_DELIMITER).concat(String.valueOf(chNum));
        this.id = uniqueId;
    }
    
    /**
     * Falls back from the large logo to the regular one and then the small one, skipping null and
     * empty values; if all three are missing or empty it returns null. Example: a large URL of ""
     * and a logo URL of "a.png" returns "a.png".
     */
    public String getChannelLogoUrl() {
        String logoUrl = null;
        if (getLargeLogoUrl()!=null && !getLargeLogoUrl().isEmpty()){
            logoUrl = getLargeLogoUrl();
        } else if (getLogoUrl() != null && !getLogoUrl().isEmpty()){
            logoUrl = getLogoUrl();
        } else if (getSmallLogoUrl() != null && !getSmallLogoUrl().isEmpty()) {
            logoUrl = getSmallLogoUrl();
        }
        return logoUrl;
    }
}
