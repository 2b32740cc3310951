/*
 * Holds the signed-in account as an ORMLite row in the user table, keyed by username. Each row has
 * eager child collections of DVR and Entitlements rows and a foreign UserSetting row. fromJson
 * fills the controller, site, guid, lineup, analog, entitlement, token and credential fields from
 * a server JSON object. The username, server time, has-entitlements flag, in-home flag,
 * collections and settings are set only through their setters, so callers must supply at least the
 * username separately.
 */
package com.solvolia.cox.tvconnect.middleware.data;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class User.
 */

@DatabaseTable(tableName = "user")
public class User {
    private static final String TAG = User.class.getName();

    /**
     * Primary key of the user table; fromJson never sets it, so it must come from setUsername.
     */
    @DatabaseField(columnName = "username", canBeNull = false, id = true)
    private String username;

    /**
     * lineupId and controllerId are primitive longs, so they stay 0 when fromJson finds no
     * matching key.
     */
    @DatabaseField(columnName = "lineup", canBeNull = true)
    private long lineupId;

    @DatabaseField(columnName = "site", canBeNull = true)
    private String siteId;

    @DatabaseField(columnName = "controller", canBeNull = true)
    private long controllerId;

    @DatabaseField(canBeNull = true, columnName = "cm_username")
    private String cmUsername;

    @DatabaseField(canBeNull = true, columnName = "cm_password")
    private String cmPassword;

    /**
     * The boxed flags stay null until they are set, so null means no value was supplied; fromJson
     * never touches inHome.
     */
    @DatabaseField(columnName = "in_home", canBeNull = true)
    private Boolean inHome;

    @DatabaseField(columnName = "is_analog", canBeNull = true)
    private Boolean isAnalog;

    @DatabaseField(columnName = "guid", canBeNull = true)
    private String guid;

    @DatabaseField(columnName = "iao_entitlement", canBeNull = true)
    private Boolean iAOEntitlement;

    /**
     * Declared canBeNull = false, yet fromJson sets it only when the "satoken" key is present.
     */
    @DatabaseField(columnName = "sa_token", canBeNull = false)
    private String saToken;

    @DatabaseField(columnName = "has_entitlements", canBeNull = false)
    private boolean hasEntitlements;

    /**
     * With eager = true, ORMLite loads these child rows when the user is read; on a new object the
     * field stays null until setDvrList is called.
     */
    @ForeignCollectionField(eager = true)
    private Collection<DVR> dvrList;

    @ForeignCollectionField(eager = true)
    private Collection<Entitlements> entitlementList;

    /**
     * Boxed, so getServerTime returns null until setServerTime has been called.
     */
    @DatabaseField(columnName = "server_time", canBeNull = true)
    private Long serverTime;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long time) {
        this.serverTime = time;
    }

    public String getSaToken() {
        return saToken;
    }

    public void setSaToken(String saToken) {
        this.saToken = saToken;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Boolean getiAOEntitlement() {
        return iAOEntitlement;
    }

    public void setiAOEntitlement(Boolean iAOEntitlement) {
        this.iAOEntitlement = iAOEntitlement;
    }

    public Boolean getIsAnalog() {
        return isAnalog;
    }

    public void setIsAnalog(Boolean isAnalog) {
        this.isAnalog = isAnalog;
    }

    public Boolean getInHome() {
        return inHome;
    }

    public void setInHome(Boolean inHome) {
        this.inHome = inHome;
    }

    public long getControllerId() {
        return controllerId;
    }

    public void setControllerId(long controllerId) {
        this.controllerId = controllerId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public long getLineupId() {
        return lineupId;
    }

    public void setLineupId(long lineupId) {
        this.lineupId = lineupId;
    }

    public void setCmUsername(String username) {
        this.cmUsername = username;
    }

    public String getCmUsername() {
        return this.cmUsername;
    }

    public void setCmPassword(String password) {
        this.cmPassword = password;
    }

    public String getCmPassword() {
        return this.cmPassword;
    }

    public Collection<DVR> getDvrList() {
        return dvrList;
    }

    public void setDvrList(Collection<DVR> dvrList) {
        this.dvrList = dvrList;
    }

    public void setHasEntitlements(boolean hasEnt) {
        this.hasEntitlements = hasEnt;
    }

    public boolean getHasEntitlements() {
        return this.hasEntitlements;
    }

    /**
     * Each key is copied only if it is present. A JSONException from any key is logged and skips
     * the remaining keys, leaving the earlier fields updated, and the same object is returned in
     * every case.
     */
    public User fromJson(JSONObject data) {
        try {
            Log.d(TAG, "Setting User data fromJson()");
            if (data.has("controllerId") && data.getString("controllerId") != null) {
                setControllerId(data.getLong("controllerId"));
            }
            if (data.has("siteId") && data.getString("siteId") != null) {
               // siteId is zero-padded to at least three digits: 7 becomes "007", 42 becomes
               // "042", and 1234 stays "1234".
               setSiteId(String.format("%03d", data.getInt("siteId")));
            }
            if (data.has("guid") && data.getString("guid") != null) {
                setGuid(data.getString("guid"));
            }
            if (data.has("lineupId") && data.getString("lineupId") != null) {
                setLineupId(data.getLong("lineupId"));
            }
            if (data.has("isAnalog") && data.getString("isAnalog") != null) {
                setIsAnalog(data.getBoolean("isAnalog"));
            }
            if (data.has("iAOEntitlement") && data.getString("iAOEntitlement") != null) {
                setiAOEntitlement(data.getBoolean("iAOEntitlement"));
            }
            if (data.has("satoken") && data.getString("satoken") != null) {
                setSaToken(data.getString("satoken"));
            }
            if (data.has("cmCredentials") && data.getString("cmCredentials") != null) {
                // cmCredentials must be an object that holds both username and password; if either
                // inner key is missing, getString throws and the catch logs the error.
                JSONObject cmInfo = data.getJSONObject("cmCredentials");
                String cmUsername = cmInfo.getString("username");
                String cmPassword = cmInfo.getString("password");
                // The credentials are stored only as a pair; if either one is empty, both keep
                // their previous values.
                if (!cmUsername.isEmpty() && !cmPassword.isEmpty()) {
                    setCmUsername(cmUsername);
                    setCmPassword(cmPassword);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error in unmarshalling User from JSON ", e);
        }
        return this;
    }

    /**
     * Stored as a foreign key to a user_settings row; foreignAutoRefresh makes ORMLite load the
     * full UserSetting whenever the user is read.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private UserSetting settings;

    /**
     * @return the settings
     */
    public UserSetting getSettings() {
        return settings;
    }

    /**
     * Set user settings
     * @param settings the settings to set
     */
    public void setSettings(UserSetting settings) {
        this.settings = settings;
    }

    /**
     * Set entitlements list
     * @param entitlements
     */
    public void setEntitlementList(Collection<Entitlements> entitlements) {
        this.entitlementList = entitlements;
    }

    /**
     * @return the entitlementList
     */
    public Collection<Entitlements> getEntitlementsList() {
        return entitlementList;
    }


    /**
     * get the user name
     * @return name of the user
     */
    public String toString(){
        // Returns only the username, which is null until setUsername is called.
        return username;
    }
}
