/*
 * Flat integer status and error codes that the VGDrm API reports. All of them are compile-time
 * constants, so their values are inlined into calling code, and any class that implements this
 * interface inherits the names. Several names share a value, so a reverse lookup from a number to
 * a name cannot be unique, and a switch cannot use two such names as separate case labels.
 */
package com.solvolia.vgdrm.api.generic;

/****************************************************************************************************
 * <p>
 * This interface defines the possible status codes which can be returned.
 * </p>
 ****************************************************************************************************/
public interface VGDrmStatusCodes
{
    // Common Defines
    public static final int VGDRM_SUCCESS = 0;
	/**
	 * Failure here is the positive value 1, so a code's sign alone does not tell success from
	 * failure.
	 */
	public static final int VGDRM_FAILURE = 1;

    // Catalog
	public static final int VGDRM_CATALOG_LOCAL_CATALOG_NOT_AVAILABLE = -37748735;
    
	// Session Status
    public static final int VGDRM_STATUS_CONNECTION_REQUIRED = -1109393385;
    
    // Session Error
    public static final int VGDRM_STATUS_SESSION_ERROR = -41942935;
    // Session Errors - Authenticator
    public static final int VGDRM_STATUS_WRONG_URL_FORMAT = -41942908;
    // Session Errors - Retry
    public static final int VGDRM_STATUS_DRM_AGENT_INTERNAL_ERROR = -41942911;
    /**
     * This has a different value from VGDRM_VIEWING_SERVER_CONNECTION_PROBLEM, so callers must
     * compare against the constant from the matching group.
     */
    public static final int VGDRM_STATUS_DRM_SERVER_CONNECTION_PROBLEM = -41942915;
   
    // activation problem
    public static final int VGDRM_STATUS_ACTIVATION_REQUIRED = -35651576;

    
    // ContentInfo Status
    public static final int VGDRM_STATUS_CONTENT_INFO_READY = 1031798932;

	// Vod Devices Concurrency Status
	public static final int VGDRM_STATUS_CONCURRENCY_ERROR = -41942893;
	/**
	 * The three concurrency sub-errors are consecutive values, from -41942861 to -41942859, and
	 * are all separate from VGDRM_STATUS_CONCURRENCY_ERROR.
	 */
	public static final int VGDRM_STATUS_CONCURRENCY_PROVIDER_ERROR = -41942859;
	public static final int VGDRM_STATUS_CONCURRENCY_ASSET_ERROR = -41942860;
	public static final int VGDRM_STATUS_CONCURRENCY_GLOBAL_ERROR = -41942861;
	
	
    // Viewing Errors
    public static final int VGDRM_VIEWING_USER_NOT_ENTITLED = -18874364;
    /**
     * The viewing codes have their own values. For example, this is not equal to
     * VGDRM_STATUS_WRONG_CLIENT_VERSION (-41942914).
     */
    public static final int VGDRM_VIEWING_WRONG_CLIENT_VERSION = -18874361;
    public static final int VGDRM_VIEWING_ENTITLED_EXPIRED = -18874363;
    public static final int VGDRM_VIEWING_SERVER_CONNECTION_PROBLEM = -18874362;
    /**
     * This is not equal to VGDRM_STATUS_USER_NOT_ACTIVATED (-41942913).
     */
    public static final int VGDRM_VIEWING_USER_NOT_ACTIVATED = -18874360;
    // Download Errors
    public static final int VGDRM_DOWNLOAD_ERROR = -41942936;
    public static final int VGDRM_DOWNLOAD_DISK_FULL = -41942901;
    public static final int VGDRM_DOWNLOAD_WRITE_FAILED = -41942902;

    /**
     * The download asset interface documents this value as the failure reason when the reason is
     * unknown. It differs from the value of VGDRM_STATUS_EVENT_INFO_UNAVAILABLE below, so the two
     * names cannot be swapped.
     */
    public static final int VGDRM_EVENT_INFO_UNAVAILABLE = -32505336;
    public static final int VGDRM_STATUS_EVENT_INFO_UNAVAILABLE = -1106247160;


    /*************************************************************************************************************************************/
    // The following errors occur during the login process. They are aggregated here in order to facilitate their look-up.

    // Internal Authentications (detected by the client)
    public static final int VGDRM_STATUS_CONNECTIVITY_UNAUTHORIZED = -41942854;
    public static final int VGDRM_STATUS_GEO_UNAUTHORIZED = -41942847;
    public static final int VGDRM_STATUS_DEVICE_TYPE_UNAUTHORIZED = -41942853;

    /**
     * This sits between the other login-time client checks in value but is a separate code from
     * them.
     */
    public static final int VGDRM_STATUS_COULD_NOT_VERIFY_ENTITLEMENTS = -41942852;

    // CDN Manager Errors
    public static final int VGDRM_STATUS_CDN_MANAGER_FAILURE = -41942877;
    /**
     * The CDN manager codes are all separate values from VGDRM_STATUS_NO_CDN_SERVER_AVAILABLE
     * further down.
     */
    public static final int VGDRM_STATUS_CDN_MANAGER_HTTP_ERROR = -41942879;
    public static final int VGDRM_STATUS_CDN_MANAGER_CONNECTION_TIMED_OUT = -41942880;
    public static final int VGDRM_STATUS_CDN_MANAGER_SERVICE_NOT_AVAILABLE = -41942881;

    public static final int VGDRM_STATUS_CDN_CHANGE_NOT_SUPPORTED = -41942835;
    

    // Local Loc Cache Errors (detected by the client)
    public static final int VGDRM_STATUS_LOCALIZATION_NOT_ALLOWED = -41942889;
    public static final int VGDRM_STATUS_LOCALIZATION_FAILED = -41942919;

    /**
     * With the three DRMS codes further down, this makes four consecutive values from -41942876 to
     * -41942873.
     */
    public static final int VGDRM_STATUS_DRMS_FAILURE = -41942873;
    public static final int VGDRM_STATUS_EMPTY_ASSET_ID = -41942921;


    // Download Status
    public static final int VGDRM_STATUS_DOWNLOAD_BUFFER_HAS_DATA 		= 2105540748;
    /**
     * This buffer state is negative while the has-data state is positive, another case where the
     * sign does not mark an error.
     */
    public static final int VGDRM_STATUS_DOWNLOAD_BUFFER_IS_EMPTY		= -1115684724;
    
    // Playback ready Status
    public static final int VGDRM_STATUS_PLAYBACK_READY = 1032585360;
    
	// OutPut Protection Errors
	public static final int VGDRM_STATUS_OUTPUT_PROTECTION_HDCP_ERROR = -41942844;

	/**
	 * A positive status, like the ready and connected codes.
	 */
	public static final int VGDRM_STATUS_BITRATE_CHANGE = 2141192193;
	
	// VGDRM_STATUS_DOWNLOAD_HTTP_ERROR if the content is returned but the response code is not successful
	public static final int VGDRM_STATUS_DOWNLOAD_HTTP_ERROR = -41942933;
	
	/**
	 * The four SGW codes take consecutive values from -35651558 to -35651555.
	 */
	public static final int VGDRM_STATUS_SGW_SERVICE_NOT_AVAILABLE = -35651558; 
	public static final int VGDRM_STATUS_SGW_CONNECTION_TIMED_OUT = -35651557; 
	public static final int VGDRM_STATUS_SGW_FAILURE = -35651555; 
	public static final int VGDRM_STATUS_SGW_HTTP_ERROR = -35651556;
	public static final int VGDRM_STATUS_SUBTITLE_ERROR = -41942827;
	public static final int VGDRM_STATUS_AUDIO_INFO_ERROR = -41942828;
	public static final int VGDRM_STATUS_CONTENT_REDISTRIBUTION_DEVICE_TYPE_ERROR = -41942829;
	public static final int VGDRM_STATUS_CONTENT_REDISTRIBUTION_DEVICE_ERROR = -41942830;
	public static final int VGDRM_STATUS_CONTENT_REDISTRIBUTION_ERROR = -41942831;
	
	// DCCS
	public static final int VGDRM_STATUS_DCCS_SERVICE_NOT_AVAILABLE = -41942868;
	/**
	 * The DCCS codes run from -41942868 to -41942865, and the DRMS Edge codes below run from
	 * -41942872 to -41942869.
	 */
	public static final int VGDRM_STATUS_DCCS_CONNECTION_TIMED_OUT = -41942867;
	public static final int VGDRM_STATUS_DCCS_HTTP_ERROR = -41942866;
	public static final int VGDRM_STATUS_DCCS_FAILURE = -41942865;
	
	// DRMS Edge
	public static final int VGDRM_STATUS_DRMS_EDGE_SERVICE_NOT_AVAILABLE = -41942872;
	public static final int VGDRM_STATUS_DRMS_EDGE_CONNECTION_TIMED_OUT = -41942871;
	public static final int VGDRM_STATUS_DRMS_EDGE_HTTP_ERROR = -41942870;
	public static final int VGDRM_STATUS_DRMS_EDGE_FAILURE = -41942869;
	
	// DRMS
	public static final int VGDRM_STATUS_DRMS_SERVICE_NOT_AVAILABLE = -41942876;
	/**
	 * These two and VGDRM_STATUS_DRMS_SERVICE_NOT_AVAILABLE sit just before
	 * VGDRM_STATUS_DRMS_FAILURE (-41942873) in value.
	 */
	public static final int VGDRM_STATUS_DRMS_CONNECTION_TIMED_OUT = -41942875;
	public static final int VGDRM_STATUS_DRMS_HTTP_ERROR = -41942874;

	/**
	 * A warning that is still negative, so checking for values below zero also matches it.
	 */
	public static final int VGDRM_STATUS_WARNING_CONTENT_DISCONTINUITY = -1115684656;
	
	public static final int VGDRM_STATUS_EXTERNAL_OUTPUT_BLOCKED = -1115684667;
	
	// proximity issues
	public static final int VGDRM_STATUS_PROXIMITY_DOMAIN_MISMATCH = -41942849;
	/**
	 * Each proximity code has its own value.
	 */
	public static final int VGDRM_STATUS_PROXIMITY_PEER_DEVICE_NOT_ACTIVATED = -41942850;
	public final static int VGDRM_STATUS_PROXIMITY_SECURITY_FAILURE	= -41942856;
	public final static int VGDRM_STATUS_PROXIMITY_CHECK_ERROR	= -41942857;
	public final static int VGDRM_STATUS_PROXIMITY_COMMUNICATION_ERROR = -41942858;
    public static final int VGDRM_STATUS_PROXIMITY_INVALID_SESSION = -41942842;
	
	// concurrency
	public static final int VGDRM_STATUS_CONCURRENCY_ALERT_RAISED = -1115684712;
	/**
	 * A positive value, while VGDRM_STATUS_CONCURRENCY_ALERT_RAISED is negative.
	 */
	public static final int VGDRM_STATUS_CONCURRENCY_ALERT_CLEARED = 1031798936;
	/**
	 * This is not equal to VGDRM_STATUS_THIRD_PARTY_DRM_SERVER_ERROR (-35651577).
	 */
	public final static int VGDRM_STATUS_THIRD_PARTY_SERVER_ERROR 	= -41942894;
	
	/**
	 * This shares its value with VGDRM_STATUS_CONNECTION_REQUIRED, so the two names cannot be told
	 * apart at run time.
	 */
	public static final int VGDRM_STATUS_NETWORK_CONNECTION_REQUIRED = -1109393385;
	public static final int VGDRM_STATUS_CRED_UNKNOWN = -1109393358;
	public static final int VGDRM_STATUS_NETWORK_CONNECTION_CONNECTED = 1038090263; 
	/**
	 * This has the same value as VGDRM_STATUS_CONTENT_SERVER_TIMED_OUT below.
	 */
	public static final int VGDRM_STATUS_DOWNLOAD_CONNECTION_ERROR = -41942909;
	
	/**
	 * This has the same value as VGDRM_STATUS_WRONG_URL_FORMAT.
	 */
	public static final int VGDRM_STATUS_CONTENT_SERVER_WRONG_URL_FORMAT = -41942908;
	/**
	 * This has the same value as VGDRM_STATUS_DOWNLOAD_CONNECTION_ERROR, so a switch may list only
	 * one of the two.
	 */
	public static final int VGDRM_STATUS_CONTENT_SERVER_TIMED_OUT = 	-41942909 ;
	/**
	 * This has the same value as VGDRM_STATUS_DOWNLOAD_HTTP_ERROR.
	 */
	public static final int VGDRM_STATUS_CONTENT_SERVER_HTTP_ERROR = -41942933;
	
	public final static int VGDRM_STATUS_INVALID_JSON_FORMAT 	= -32505350;
	public final static int VGDRM_STATUS_ERROR_WRONG_PARAMS = -32505337;
	public final static int VGDRM_STATUS_LICENSE_ACQUISTION_TIMED_OUT = -41942882;
	public final static int VGDRM_STATUS_NO_CDN_SERVER_AVAILABLE = -41942884;
	
	/**
	 * This has the same value as VGDRM_CATALOG_LOCAL_CATALOG_NOT_AVAILABLE, so a received
	 * -37748735 fits either name.
	 */
	public final static int VGDRM_STATUS_NO_STORAGE_OR_STORAGE_FULL = -37748735;
	/**
	 * This is not equal to VGDRM_VIEWING_ENTITLED_EXPIRED (-18874363).
	 */
	public final static int VGDRM_STATUS_ENTITLEMENT_EXPIRED = -41942916;
	
	public final static int VGDRM_STATUS_DEVICE_IS_ROOTED = -41942891;
	
	/**
	 * This value is next to VGDRM_STATUS_DEVICE_IS_ROOTED but is a separate code.
	 */
	public final static int VGDRM_STATUS_LICENSE_TIMED_OUT = -41942890;
	
	public final static int VGDRM_STATUS_EMPTY_DRM_OFFER_PACKET = -41942920;
	
	/**
	 * This is not equal to VGDRM_VIEWING_USER_NOT_ENTITLED (-18874364).
	 */
	public final static int VGDRM_STATUS_USER_NOT_ENTITLED = -41942917;
	
	/**
	 * This is not equal to VGDRM_VIEWING_USER_NOT_ACTIVATED (-18874360).
	 */
	public final static int VGDRM_STATUS_USER_NOT_ACTIVATED = -41942913;
	
	public final static int VGDRM_STATUS_THIRD_PARTY_DRM_SERVER_HTTP_ERROR = -41942841;
	
	public final static int VGDRM_STATUS_THIRD_PARTY_DRM_CLIENT_ERROR = -41942837;
	/**
	 * Unlike its neighbors, this value matches none of the other third-party DRM codes, which run
	 * from -41942841 to -41942837.
	 */
	public final static int VGDRM_STATUS_THIRD_PARTY_DRM_SERVER_ERROR = -35651577;
	public final static int VGDRM_STATUS_THIRD_PARTY_DRM_SERVER_FAILURE = -41942838;
	
	public final static int VGDRM_STATUS_THIRD_PARTY_DRM_SERVER_SERVICE_NOT_AVAILABLE = -41942840;
	public final static int VGDRM_STATUS_THIRD_PARTY_DRM_SERVER_CONNECTION_TIMED_OUT= -41942839;
	
	/**
	 * This is not equal to VGDRM_VIEWING_WRONG_CLIENT_VERSION (-18874361).
	 */
	public final static int VGDRM_STATUS_WRONG_CLIENT_VERSION = -41942914;
}
