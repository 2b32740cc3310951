/*
 * Holds one configuration's preference, error message, error title and genre maps with its type
 * labels. Each lookup is answered from the configuration's own map first and then from an optional
 * fallback configuration. RemoteConfigManager builds residential configurations with no fallback
 * and business ones with the residential configuration as fallback.
 */
package com.solvolia.cox.tvconnect.middleware.util;

import java.util.Map;

public final class TVCConfiguration {

    /**
     * Consulted one level deep only: the getters read the fallback's maps directly, never the
     * fallback's own fallback.
     */
    private TVCConfiguration fallbackConfig = null;
    private Map<String, Object> prefMap = null;
    private Map<String, Object> errMsgMap = null;
    private Map<String, Object> errTitleMap = null;
    private Map<String, Object> genresMap;

    private String configType;// business or residential
    private String businessType; //SFA/MDU
    private String businessName;

    public static final String BUSINESS = "Business";
    public static final String RESIDENTIAL = "Residential";

    /**
     * Package-private; keeps the given maps by reference.
     */
    TVCConfiguration(String configType, TVCConfiguration fallbackConfig, Map<String, Object> Preference, Map<String, Object> errorMsg,
                     Map<String, Object> errorTitle, Map<String, Object> genres, String businessType, String businessName) {
        this.fallbackConfig = fallbackConfig;
        this.prefMap = Preference;
        this.errMsgMap = errorMsg;
        this.errTitleMap = errorTitle;
        this.genresMap = genres;
        this.configType = configType;
        this.businessType = businessType;
        this.businessName = businessName;
    }

    /**
     * A null from the own map, whether from an absent key or a JSON null, triggers the fallback.
     * Example: a business config lacking FAQURL returns the residential value, and null comes back
     * when neither map has the key.
     */
    public Object getPrefProperty(String key) {
        Object o = null;

        if (prefMap != null) {
            o = prefMap.get(key);
        }

        if (o == null && fallbackConfig != null && fallbackConfig.prefMap != null) {
            o = fallbackConfig.prefMap.get(key);
        }

        return o;
    }

    public Object getErrorMsgProperty(String key) {
        Object o = null;

        if (errMsgMap != null) {
            o = errMsgMap.get(key);
        }

        if (o == null && fallbackConfig != null && fallbackConfig.errMsgMap != null) {
            o = fallbackConfig.errMsgMap.get(key);
        }

        return o;
    }

    public Object getErrorTitleProperty(String key) {
        Object o = null;

        if (errTitleMap != null) {
            o = errTitleMap.get(key);
        }
        if (o == null && fallbackConfig != null && fallbackConfig.errTitleMap != null) {
            o = fallbackConfig.errTitleMap.get(key);
        }

        return o;
    }

    /**
     * Configurations built by RemoteConfigManager have null genre maps, so for them this always
     * returns null.
     */
    public Object getGenresProperty(String key) {
        Object o = null;

        if (genresMap != null) {
            o = genresMap.get(key);
        }
        if (o == null && fallbackConfig != null && fallbackConfig.genresMap != null) {
            o = fallbackConfig.genresMap.get(key);
        }

        return o;
    }

    public String getType() {
        return configType;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessType() {
        return businessType;
    }

}
