/*
 * Maps one device row of the "devices" table through ORMLite, keyed by its ccMac and tied to its
 * owning User through the "username" column. Apart from the key and the user, every column may be
 * null. fromJson fills the fields from a server JSON object and returns the same instance, so a
 * new DVR can be built and filled in one expression.
 */
package com.solvolia.cox.tvconnect.middleware.data;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "devices")
public class DVR {

    private static final String TAG = DVR.class.getName();

    @DatabaseField(columnName = "name", canBeNull = true)
    private String name;

    /**
     * The primary key is assigned by the code, not generated, so ccMac must be set before the row
     * is saved.
     */
    @DatabaseField(columnName = "_id", canBeNull = false, id = true)
    private String ccMac;

    @DatabaseField(columnName = "occurence", canBeNull = true)
    private Integer occurence;

    @DatabaseField(columnName = "csl_lineup_id", canBeNull = true)
    private Integer cslLineupId;

    @DatabaseField(columnName = "hd", canBeNull = true)
    private Boolean hd;

    @DatabaseField(columnName = "trio", canBeNull = true)
    private Boolean trio;

    @DatabaseField(columnName = "dvr", canBeNull = true)
    private Boolean dvr;

    /**
     * The owning user is required and is loaded automatically when a DVR is queried.
     */
    @DatabaseField(columnName = "username", foreign = true, canBeNull = false, foreignAutoRefresh = true)
    private User user;

    /**
     * @return the user
     */
    public User getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(User user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCcMac() {
        return ccMac;
    }

    public void setCcMac(String ccMac) {
        this.ccMac = ccMac;
    }

    public Integer getOccurence() {
        return occurence;
    }

    public void setOccurence(Integer occurence) {
        this.occurence = occurence;
    }

    public Integer getCslLineupId() {
        return cslLineupId;
    }

    public void setCslLineupId(Integer cslLineupId) {
        this.cslLineupId = cslLineupId;
    }

    public Boolean getHd() {
        return hd;
    }

    public void setHd(Boolean hd) {
        this.hd = hd;
    }

    public Boolean getTrio() {
        return trio;
    }

    public void setTrio(Boolean trio) {
        this.trio = trio;
    }

    public Boolean getDvr() {
        return dvr;
    }

    public void setDvr(Boolean dvr) {
        this.dvr = dvr;
    }

    /**
     * The JSON key is "occurrence" while the field keeps its own spelling; fields whose keys are
     * absent keep their current values.
     */
    public DVR fromJson(JSONObject data){
        try{
            // A key holding JSON null is skipped like a missing one; a value of the wrong type
            // throws, which stops the remaining fields from being read; the error is only logged.
            if(data.has("occurrence") && !data.isNull("occurrence"))
                setOccurence(data.getInt("occurrence"));
            if(data.has("ccmac") && !data.isNull("ccmac"))
                setCcMac(data.getString("ccmac"));
            if(data.has("csllineupId") && !data.isNull("csllineupId"))
                setCslLineupId(data.getInt("csllineupId"));
            if(data.has("trio") && !data.isNull("trio"))
                setTrio(data.getBoolean("trio"));
            if(data.has("dvr") && !data.isNull("dvr"))
                setDvr(data.getBoolean("dvr"));
            if(data.has("hd") && !data.isNull("hd"))
                setHd(data.getBoolean("hd"));
            // A missing name, or a name that reads as the text "null", falls back to the
            // occurrence; for example, occurrence 2 with no name gives "DVR - 2".
            if(data.has("name") && data.getString("name")!=null && !"null".equals(data.getString("name")))
                setName(data.getString("name"));
            else
                setName("DVR - "+this.occurence);
        }catch(JSONException je){
            Log.e(TAG, "Error in unmarshalling DVR from JSON ", je);
        }
        // The instance is returned even after a JSONException, so it may be only partly filled,
        // and its name may be unset.
        return this;
    }

    @Override
    public String toString() {
        // The display text ignores name and always comes from the occurrence, for example "DVR -
        // 3".
        return "DVR - " + this.occurence;
    }
}
