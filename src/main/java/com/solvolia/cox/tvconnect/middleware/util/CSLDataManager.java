package com.solvolia.cox.tvconnect.middleware.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * <p/>
 * CSLDataManager is a static helper class to build the request URLs.
 */

public class CSLDataManager {

    //<editor-fold desc="Public Methods">
    /**
     * Get the Stations URL
     *
     * @return Request URL
     */
    public static String getStationsUrl(long controllerId, long lineupId) {
        String url = getCdnUrl();
        // The token is appended only when a CDN base URL exists, so a null return means the config
        // has no CDN entry.
        if (url != null) url = appendCdnToken(url + "/coxsl/controllers/" + controllerId + "/lineups/" + lineupId + "/stations?base64=true");
        return url;
    }


    /**
     * Get the Events URL
     *
     * @param startTime Start time
     * @param endTime   End Time
     * @return Request URL
     */
    public static String getEventsUrl(long controllerId, long lineupId, String startTime, String endTime, String channelIds) {
        String url = getCdnUrl();
        // channelIds is added only when given; startTime and endTime are inserted as given,
        // without encoding.
        if (url != null) url = appendCdnToken(url + "/coxsl/controllers/" + controllerId + "/lineups/" + lineupId + "/events?fields=details&startTime=" + startTime + "&endTime=" + endTime + (channelIds != null ? "&channelIds=" + channelIds : ""));
        return url;
    }


    /**
     * Get the Devices URL, not include cdn token.
     *
     * @param udid    device id which need to add to the URL
     * @param saToken SA Toke which need to add to the URL
     * @return Request URL
     */
    public static String getDevicesUrl(String udid, String saToken) {
        String url = getCSLAppUrl();
        // udid and saToken are concatenated without URL encoding; a null value becomes the text
        // "null".
        if (url != null) url = url + "/devices?udid=" + udid + "&saToken=" + saToken;
        return url;
    }

    /**
     * Get the recordings URL.
     *
     * @return The whole URL for network call
     */
    public static String getRecordingUrl(String mac) {
        String url = getCSLAppUrl();
        if (url != null) url = url + "/devices/" + mac + "/recordings";
        return url;
    }

    /**
     * Get recording status URL
     *
     * @param mac device MAC address
     * @param recordingId recording id
     * @param udid device id which need to add to the URL
     * @param saToken SA Toke which need to add to the URL
     * @return Recording status URL
     */
    public static String getRecordingStatusUrl(String mac, String recordingId, String udid, String saToken) {
        String url = getCSLAppUrl();
        if (url != null)
            url = url + "/devices/" + mac + "/recordings/" + recordingId + "?udid=" + udid + "&saToken=" + saToken;
        return url;
    }

    /**
     * Return the feedback url.
     *
     * @param udid device id which need to add to the URL
     * @param saToken SA Toke which need to add to the URL
     * @return URL
     */
    public static String getFeedbackUrl(String udid, String saToken) {
        String url = null;

        String baseURL = (String)CTVCMiddleware.getInstance().getPrefConfigProperty("FeedbackURL");
        if (baseURL != null) url = baseURL + "?udid=" + udid + "&saToken=" + saToken;
        return url;
    }


    public static String getClockUrl() {
        // Returns the configured value as is, or null when "clockURL" is missing; no path or token
        // is added.
        String value = (String) CTVCMiddleware.getInstance().getPrefConfigProperty("clockURL");
        return value;
    }

    //</editor-fold>


    //<editor-fold desc="Helpers">

    /**
     * CSL Prefconfig interface to get the url.
     * @return Return the specific url.
     */
    private static String getCSLAppUrl() {
        @SuppressWarnings("unchecked") Map<String, Object> value = (Map<String, Object>) CTVCMiddleware.getInstance().getPrefConfigProperty("linear");
        // A "cslRestAPI" entry without "appUrl" throws NullPointerException here rather than
        // returning null; null comes back only when "linear" or "cslRestAPI" is absent.
        return (value != null && value.get("cslRestAPI") != null) ? ((Map<String, String>) value.get("cslRestAPI")).get("appUrl").toString() : null;
    }

    /**
     * Get CDN URL.
     * @return CDN URL
     */
    private static String getCdnUrl() {
        @SuppressWarnings("unchecked") Map<String, Object> value = (Map<String, Object>) CTVCMiddleware.getInstance().getPrefConfigProperty("linear");
        // Same rule as getCSLAppUrl, but for "cdnUrl": a missing key throws rather than returning
        // null.
        return (value != null && value.get("cslRestAPI") != null) ? ((Map<String, String>) value.get("cslRestAPI")).get("cdnUrl").toString() : null;
    }

    /**
     * Append the CDN token
     * @param url  CDNURL
     * @return CDN URL with token
     */
    private static String appendCdnToken(String url) {
        String result = url;
        CTVCMiddleware db = CTVCMiddleware.getInstance();
        String acct = db.getCurrentUser().getCmUsername();
        String udid = Settings.Secure.getString(db.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, Object> token = db.getCdnTokenMap();
        // Without a CDN token map the url is returned unchanged, with no udid or account
        // parameters.
        if (token != null) {
            // Unboxing casts: "expiration" and "sigid" must be stored as Integer, otherwise this
            // throws ClassCastException; a missing key throws NullPointerException.
            String exp = ((Integer) token.get("expiration")).toString();
            String sigid = ((Integer) token.get("sigid")).toString();
            String hmac = (String) token.get("hmac");
            // The token fields are appended with "&", so the url passed in must already hold a
            // query string, as the stations and events URLs do with "?base64=true" or
            // "?fields=details".
            result += "&udid=" + udid + "&acct=" + acct + "&sigid=" + sigid + "&exp=" + exp + "&hmac=" + hmac;
        }

        return result;
    }


    public static String getEventLoggerUrl() {
        String eventLoggerURL = null;

        Object value=CTVCMiddleware.getInstance().getPrefConfigProperty("eventLogging");
        // The instanceof test already rejects null, so a non-map "eventLogging" value gives null
        // instead of a ClassCastException.
        if(value != null && value instanceof Map) {
            Object tmp = ((Map) value).get("url");
            if(tmp != null) eventLoggerURL = tmp.toString();
        }
        return eventLoggerURL;
    }

    public static String getExtraCdnParams(Context context) {
        CTVCMiddleware middleware = CTVCMiddleware.getInstance();
        StringBuilder extraCDNParams = new StringBuilder();
        try {
            // Values are appended unencoded and no leading "?" or "&" is added, so the caller
            // chooses the separator.
            extraCDNParams.append("guid=").
                    append(middleware.getCurrentUser().getGuid()).
                    append("&siteId=").
                    append(middleware.getCurrentUser().getSiteId()).
                    append("&deviceType=").
                    append(CTVCMiddleware.getDeviceType(context, true)).
                    append("&appVersion=CTVC").
                    append(CTVCMiddleware.getInstance().getCurrentService()).
                    append("_").
                    append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

        } catch (UnsupportedEncodingException e) {
            // On failure the partially built string is returned, so the result can lack trailing
            // parameters such as the version name.
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return extraCDNParams.toString();
    }
    //</editor-fold>
}
