/*
 * Holds the app-wide middleware state for one process. This state covers the chosen service
 * ("Residential" or "Business"), the configuration for each service, the logged-in user and their
 * entitlements, the in-home flag, and several values kept in SharedPreferences. Android creates
 * the instance as the Application and onCreate publishes it through getInstance. After that,
 * setContext must run before any method that reads preferences, the database or broadcasts.
 * initLocalization must run before login, getServiceTypes or reLoadConfig, because those read
 * localizationMap without a null check. Login and DRM activation run asynchronously and report
 * through caller callbacks, while the server-time and event-log helpers wait for their network
 * replies on the calling thread.
 */
package com.solvolia.cox.tvconnect.middleware;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.solvolia.cox.tvconnect.middleware.AuthAuthenticationManager.AuthAuthnService;
import com.solvolia.cox.tvconnect.middleware.CiscoHttp.NDSHttpResponse;
import com.solvolia.cox.tvconnect.middleware.data.Entitlements;
import com.solvolia.cox.tvconnect.middleware.data.Station;
import com.solvolia.cox.tvconnect.middleware.data.User;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;
import com.solvolia.cox.tvconnect.middleware.util.CSLDataManager;
import com.solvolia.cox.tvconnect.middleware.util.CoxHttpClient;
import com.solvolia.cox.tvconnect.middleware.util.RemoteConfigManager;
import com.solvolia.cox.tvconnect.middleware.util.TVCConfiguration;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android creates one instance as the process's Application. The same object is the activation
 * listener that activateDrm installs on the DRM controller, so onActivationResult below runs for
 * activations started through it.
 */
public class CTVCMiddleware extends Application implements VGDrmOnActivationListener {
	/**************************************************************************************
     * Public Members
     **************************************************************************************/
    private static final String TAG = CTVCMiddleware.class.getName();
  

    // Constants
    public static final String APP_NAME = "CTVC";

    /**
     * setInHome sends a local broadcast with this action, carrying the new value as the boolean
     * extra "inHome".
     */
    public static String INHOME_ACTION = "com.solvolia.tvconnect.updateInHome";
    
    /**
     * Broadcast action names shared with receivers elsewhere; this class defines them but sends
     * none of them itself.
     */
    public static final String BA_CHANNELS = "com.solvolia.cox.tvconnect.channelsDownloaded";
    public static final String BA_EVENTS_DOWNLOADED = "BA_EVENTS_DOWNLOADED";
    public static final String BA_ACCOUNT = "com.solvolia.cox.tvconnect.accountDataDownloaded";
    public static final String BA_CHANNELS_NOTAVAILABLE = "com.solvolia.cox.tvconnect.channelsNotAvailable";

    /**
    * Broadcast Action to login with credentials.
    */
    public static final String LOGIN_WITH_CREDENTIALS = "LOGIN_WITH_CREDENTIALS";

    public static final String INITIAL_GUIDE_NOTIFICATION = "INITIAL_GUIDE_NOTIFICATION";

    public static final String FEEDBACK_STATUS ="FEEDBACK_STATUS";

    // DVR Recording Parameters
    /**
     * Broadcast action for the recording status.
     */
    public static final String DVR_RECORDING_STATUS = "DVR_RECORDING_STATUS";

    /**
     * Broadcast action for a recording conflict.
     */
    public static final String DVR_RECORDING_CONFLICT = "DVR_RECORDING_CONFLICT";

    /**
     * Used directly as a SharedPreferences key rather than through a string resource:
     * setLastPlayedChannel writes it, getLastPlayedChannel reads it and logout removes it.
     */
    public static final String LAST_PLAYED_CHANNEL = "last_played_channel";
    /**************************************************************************************
     * The singleton for this application
     **************************************************************************************/
    private static CTVCMiddleware ctvcMiddleware = null;
    
    /**************************************************************************************
     * Private Members
     **************************************************************************************/
    
    /**
     * Runs the Login operation
     */
    private AuthAuthnService loginService;

    /**
     * This class provides application-specific contexts.
     */
    private Context context;
    /**
     * Pass Drm events to the application
     */
    private CTVCMiddlewareInterface.CTVCMiddlewarDrmInterface drmCallback;

    /**
     * Public fields that callers set and read directly; no method in this class changes them.
     */
    public boolean launchedFromReminder = false;
    public long reminderChannelSourceId=0;

    /**
     * Stays at the 7-inch value until setCurrentDeviceSize replaces it.
     */
    private NDSDeviceSize currentDeviceSize = NDSDeviceSize.NDSDeviceSize_7Inches;

    /**
     * Changed only through setInHome, which also broadcasts every change.
     */
    private boolean inHome = false;
    /**
     * Lazily filled by getCurrentUser and reset to null by logout, so the next access reloads it
     * from the database.
     */
    private User currentUser = null;
    /**
     * Filled from the user's entitlements list on the first entitlement check and reused
     * afterwards; only logout resets it to null.
     */
    private Collection<Entitlements> currentUsersEnt = null;

    /**
     * The configuration that the get...ConfigProperty(key) methods read. login picks it from the
     * residential or business slot, and logout clears it.
     */
    private TVCConfiguration currentConfiguration = null;

    /** Localization */
    private Map<String, Object> localizationMap = null;
    /**
     * Both values come from initLocalization. businessName also serves as the display name that
     * getLastLoggedService and getServiceTypes return in place of the stored value "Business".
     */
    private String businessName, businessType;
    /**
     * Holds "Residential" or "Business" once initCurrentService or login has run, because both
     * paths normalize the name before storing it.
     */
    private String currentService;
    private TVCConfiguration residentialTvcConfig, businessTvcConfig;

    /** Current Logged in username **/
    public String currentUsername;
    
    /**
     * Stored and returned as given; this class never reads the map's contents.
     */
    private Map<String, Object> cdnTokenMap;
    
    // Redirect x1
    private String redirectX1;
    
    /**
     * Size classes from smallest to largest screen; the comment on each constant gives its device
     * category.
     */
    public enum NDSDeviceSize {
    	NDSDeviceSize_3_9InchesOrSmaller, // Phone 
    	NDSDeviceSize_4_to_6_8Inches, // Phablet
    	NDSDeviceSize_7Inches, // Mini Tablet
    	NDSDeviceSize_8_9Inches, // Small to Medium Tablet
    	NDSDeviceSize_10InchesOrLarger, // Medium to Large Tablet	
    };
    
    /** Localization*/
    public void initLocalization(Map<String, Object> aLocalizationMap) {
        // The map is kept by reference, and both lookups are cast to String, so a non-String value
        // throws ClassCastException here.
        localizationMap = aLocalizationMap;
        businessName = (String) localizationMap.get("businessName");
        businessType = (String) localizationMap.get("businessType");
        
        // Must follow the two assignments above, because initCurrentService checks businessName to
        // decide whether a "Business" service is usable.
        initCurrentService();
    }
    
    public TVCConfiguration getResidentialTvcConfig() {
		return residentialTvcConfig;
	}

	public void setResidentialTvcConfig(TVCConfiguration residentialTvcConfig) {
		this.residentialTvcConfig = residentialTvcConfig;
	}

	public TVCConfiguration getBusinessTvcConfig() {
		return businessTvcConfig;
	}

	public void setBusinessTvcConfig(TVCConfiguration businessTvcConfig) {
		this.businessTvcConfig = businessTvcConfig;
	}

    /**
     * Use this to get a link to the singleton.
     * This does not initialize the middleware, use initMiddleware also.
     * @return the singleton instance
     */
    public static CTVCMiddleware getInstance() {
        // Returns null until Android has called onCreate.
        return ctvcMiddleware;
    }

    /**
     * Override Application onCreate to set singleton instance.
     */
    public void onCreate() {
        super.onCreate();
        // Publishes this instance before any other code can call getInstance.
        ctvcMiddleware = this;
    }
    
    /**************************************************************************************
     * Initialization
     **************************************************************************************/
    
    /**
     * initMiddleware
     * Use this to initialise the middleware. This checks for an app upgrade and starts the database
     * @param context
     */
    synchronized public void initMiddleware(Context context) {   
        // check for upgrade
        checkForUpgrade();
        
        // checkForUpgrade reads the context field, not the parameter, so setContext must already
        // have run; only the database manager receives the parameter.
        DatabaseManager.startManager(context);
    }
    
    /**
     * setContext
     * use this to set the global context for middleware.
     * @param context
     */
    synchronized public void setContext(Context context)
    {
        // Every preference, database and broadcast call in this class goes through this context,
        // so a null here makes those calls fail.
        this.context = context;
    }


    /**************************************************************************************
     * Setup
     **************************************************************************************/

    /**
     * setupMiddlware
     * sets up the remote configuration
     * @param callback
     */
    synchronized public void setupMiddlware(CTVCMiddlewareInterface.CTVCMiddlewareSetupInterface callback)
    {
    	// A new manager is created on each call, and the outcome reaches the caller through the
    	// callback rather than a return value.
    	RemoteConfigManager remoteConfigManager = new RemoteConfigManager(context);
        remoteConfigManager.setupConfig(callback);
    }
    
    /**************************************************************************************
     * Login/Logout
     **************************************************************************************/
    
    /**
     * login
     * logs the user into the given service
     * @param service
     * @param username
     * @param password
     * @param _callback
     * @param isAutoLogin
     */
    synchronized public void login(String service, String username, String password, CTVCMiddlewareInterface.CTVCMiddlewareLoginInterface _callback, boolean isAutoLogin)
    {
        // A null service keeps the current one. Any other name except "Residential" becomes
        // "Business"; for example, passing the businessName shown in the service list yields
        // "Business".
        String aService = currentService;
        
        if (service != null) {
        	aService = convertService(service);
        }
        // currentService is switched before the configuration is loaded, so it stays switched even
        // when the load below fails.
        currentService = aService;
        
    	Log.d(TAG, "Current Service Type: "+aService);
        // Returns an error only when the business configuration is missing and cannot be fetched;
        // in every other case it returns null.
        NDSError ndsError = reLoadConfig(aService);
        TVCConfiguration configuration;

        // Any non-residential service reads the business slot, which reLoadConfig has just filled
        // when it succeeded.
        if ("Residential".equals(aService)) {
        	configuration = getResidentialTvcConfig();
        } else {
        	configuration = getBusinessTvcConfig();
        }
        
        // The configuration is set before the error check, so property lookups use it even when
        // login then fails.
        setCurrentConfiguration(configuration);
        
        // For auto-login, a stored business session is dropped when business service is not
        // configured, so this and later auto-logins do not reuse its token.
        if (isAutoLogin) {
        	verifyServiceAndClearSAToken();
        }
        
        // The task is kept in loginService so that cancelLogin can stop it. On the error path, the
        // callback runs at once on the calling thread and no task is created.
        if (null == ndsError) {
            loginService = new AuthAuthnService(username, password, context, _callback, isAutoLogin);
            loginService.execute();
        } else {
            _callback.loginFinishedCallback(false, ndsError);
        }
    }

    private void verifyServiceAndClearSAToken() {
    	String aBusinessName, serverUrl;
        // Reads localizationMap directly, so initLocalization must already have run.
        aBusinessName = (String) localizationMap.get("businessName");
        serverUrl = (String) localizationMap.get("serverURL");
    	
        // Example: the stored auto-login service is "Business" but serverURL is empty. The saToken
        // is removed and the stored auto-login service is cleared.
        if ("Business".equals(getAutoLoginService()) && (aBusinessName == null || aBusinessName.isEmpty() || serverUrl == null || serverUrl.isEmpty())) {
	    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.remove(context.getString(R.string.saToken));
	        editor.apply();
	        
	        // Clearing the stored service means getAutoLoginService returns null until a later
	        // setAutoLoginService call stores a value again.
	        setAutoLoginService(null);
        }
				
	}

	/**
     * removeLoginCallback
     * Cleans up login callback
     */
    public void removeLoginCallback() {
        // Only drops the reference; a task that is still running goes on and still calls its
        // callback.
        loginService = null;
    }
    
    /**
     * cancelLogin
     * cancels the login operation if it is pending or running
     */
    public void cancelLogin() {
        // Only a pending or running task is cancelled, with interruption allowed; a finished task
        // is simply dropped.
        if (loginService != null &&
                (loginService.getStatus() == AsyncTask.Status.RUNNING ||
                 loginService.getStatus() == AsyncTask.Status.PENDING)) {
            loginService.cancel(true);
        }
        // Clearing drmCallback means a DRM activation result that arrives later is logged but not
        // reported to any listener.
        drmCallback = null;
        loginService = null;
    }
    
    /** *
     * bindDrmToActvity
     * Triggers the intent to bind the DRM interface
     */
    public boolean bindDrmToActvity(VGDrmController vgcDrmController, Activity activity, ServiceConnection servConn, BroadcastReceiver bindStatusReceiver) {    
        final String DRM_SERV_BIND_CATEGRY = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_SERVICE_BINDING";
        
        boolean bound = false;
        // The receiver is registered for this action and category before the bind attempt, so
        // notifications sent during binding reach it.
        IntentFilter intentFilter = new IntentFilter("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
        intentFilter.addCategory(DRM_SERV_BIND_CATEGRY);

        // The receiver stays registered whatever the bind result is; unbindDrmFromActivity is the
        // only place that unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(bindStatusReceiver, intentFilter);
                
        if (!vgcDrmController.bindVGDrmService(activity, servConn)) {
            Log.d(TAG, "DRM bindVGDrmService failed to bind");
        } else {
            bound = true;
            Log.d(TAG, "DRM bindVGDrmService successs with activity");
        }
        
        return bound;
    }
    
    /** 
     * unbindDrmFromActivity
     * Do the reverse of the binding
     */
    public void unbindDrmFromActivity(VGDrmController vgcDrmController, Activity activity, ServiceConnection servConn, BroadcastReceiver bindStatusReceiver) {
        Log.d(TAG, "Unbinding DRM service");
        try {
            // Unbinding comes first; if it throws, the receiver is not unregistered and the
            // failure is only logged.
            vgcDrmController.unbindVGDrmService(activity, servConn);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(bindStatusReceiver);
        } catch (Exception e) {
            Log.w(TAG, "Drm unbinding failed - " + e.getLocalizedMessage());
        }
    }
    
    /**
     * activateDrm
     * Performs the actual activation and returns from the aysnc callback
     */
    public void activateDrm(VGDrmController vgcDrmController, CTVCMiddlewareInterface.CTVCMiddlewarDrmInterface callback) {
        Log.d(TAG, "Activating the DRM.. PLEASE HOLD FOR THE OPERATOR ;)");
        // Only one DRM callback is held at a time; a second activation replaces the first
        // callback, and cancelLogin clears it.
        drmCallback = callback;
        vgcDrmController.setOnActivationListener(this);
        
        // The DRM credentials are the separate cm username and password stored on the current
        // user, not the login credentials.
        String username = getCurrentUser().getCmUsername();
        String password = getCurrentUser().getCmPassword();
                
        // The activation runs asynchronously; its result arrives in onActivationResult through the
        // listener set just above.
        vgcDrmController.activateDevice(0, username, password, VGDrmController.VGDrmActivationReason.VGDRM_ACTIVATION_REASON_NEW_DEVICE, "Kindle Fire", VGDrmController.VGDrmActivationType.VGDRM_ACTIVATION_TYPE_NORMAL);
    }

    /**
     * DRM - Do something when activation result is returned
     */
    @Override
    public void onActivationResult(int activationReason, int errCode) {
        
        // Only activationReason decides the outcome: zero or the one specific code below counts as
        // success, and any other value is mapped through activationStatusToNDSError.
        if (activationReason == 0) {
            // Activation completed successfully
            
            Log.d(TAG, "DRM Activation Successful");
            if (drmCallback != null) {
                drmCallback.drmActivationCallaback(true, null);
            }
        
        } else if (activationReason == -34668532) {
            // This status is also reported as success
            if (drmCallback != null) {
                drmCallback.drmActivationCallaback(true, null);
            }
        } else {
            // Some other reason..
            String errorHex = ("0x" + Integer.toHexString(activationReason) + ": ");
            
            //Map the Activation return codes into NDS error groups
            NDSError ndsError = activationStatusToNDSError(activationReason);
            errorHex = errorHex + ndsError.getErrorCode();

            Log.e(TAG, "DRM Activation Failed with error: " + errorHex);
            
            if (drmCallback != null) {
                drmCallback.drmActivationCallaback(false, ndsError);
            }
        }
    }
    
    public NDSDeviceSize getCurrentDeviceSize() {
		return currentDeviceSize;
	}

	public void setCurrentDeviceSize(NDSDeviceSize currentDeviceSize) {
		this.currentDeviceSize = currentDeviceSize;
	}

	/**************************************************************************************
     * Everything Else
     **************************************************************************************/

    /**
     * Resume middleware functionality (Like login) after coming back the application from background
     * @param callback
     */
    public void resumeMiddleware(CTVCMiddlewareInterface.CTVCMiddlewareBackgroundingInterface callback) {
    	Log.d(TAG, "Resuming Middleware");
    	// A new resume helper is built on each call and given the singleton and the callback.
    	CTVCMiddlewareResume middlewareResume = new CTVCMiddlewareResume(ctvcMiddleware, callback);
    	middlewareResume.resumeMiddleware();    	
    }

    /**
     * Store the time the application went to background
     */
    public void pauseMiddleware() {
    	// Mode 0 is the same as MODE_PRIVATE; the pause time is stored in epoch milliseconds under
    	// the App_Background_Time key.
    	Log.d(TAG, "Pausing Middleware : "+new Date().getTime());
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(context.getString(R.string.App_Background_Time), new Date().getTime());
        editor.apply();    	    	
    }
    
    /** Getter for the current context of the application*/
    public Context getAppContext() {
        return context;
    }
    
    public String getTargetSystem() {
       // Converts the compile-time target constant into a readable label; any value not listed
       // yields "unknown".
       return
       (CompilationTargetInterface.targetSystem==CompilationTargetInterface.SYSTEM.Duke1)?"Duke 1":
        ((CompilationTargetInterface.targetSystem==CompilationTargetInterface.SYSTEM.Duke2)?"Duke 2":
         ((CompilationTargetInterface.targetSystem==CompilationTargetInterface.SYSTEM.System1)?"System 1":
          ((CompilationTargetInterface.targetSystem==CompilationTargetInterface.SYSTEM.System2)?"System 2":
           ((CompilationTargetInterface.targetSystem==CompilationTargetInterface.SYSTEM.System3)?"System 3":
            ((CompilationTargetInterface.targetSystem==CompilationTargetInterface.SYSTEM.System4)?"System 4":
             "unknown")))));
    }

    public void setInHome(boolean _inHome) {
    	Log.d(TAG, "Setting in home in middleware: " + _inHome);
        this.inHome = _inHome;

		// The broadcast is local to this process, and it is sent on every call, even when the
		// value has not changed.
		Intent i = new Intent(INHOME_ACTION);
		i.putExtra("inHome", this.inHome);
        i.setAction(INHOME_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public boolean getInHome() { return inHome; }

    /**************************************************************************************
     * Private Functions
     **************************************************************************************/

    ///Map the Activation return codes into NDS error groups
    private NDSError activationStatusToNDSError(int status) {
        // Several codes share an error group. Any code not listed, like -3 and the codes listed as
        // unknown, gives DRMUnknownError, and a non-null error always comes back.
        NDSError ndsError;
     
        switch (status) {
        case -35651582:
            ndsError = new NDSError (NDSErrorCode.DRMActivationFailedWrongUsernamePassword);
            break;
        case -35651581:
            ndsError = new NDSError (NDSErrorCode.DRMUnknownError);
            break;
        case -35651580:
            ndsError = new NDSError (NDSErrorCode.DRMStreamStartFailedSessionError);
            break;
        case -35651579:
            ndsError = new NDSError (NDSErrorCode.DRMActivationFailedInternalComError);
            break;
        case -35651578:
            ndsError = new NDSError (NDSErrorCode.DRMActivationFailedInternalComError);
            break;
        case -35651577:
            ndsError = new NDSError (NDSErrorCode.DRMActivationFailedServerError);
            break;
        case -35651570:
            ndsError = new NDSError (NDSErrorCode.DRMActivationFailedServerError);
            break;
        case -35651562:
            ndsError = new NDSError (NDSErrorCode.DRMUnknownError);
            break;
        case -3:
            ndsError = new NDSError (NDSErrorCode.DRMUnknownError);
            break;
        default:
            ndsError = new NDSError (NDSErrorCode.DRMUnknownError);
            break;
        }
        
        return ndsError;
    }
        
    public void setLastPlayedChannel(Station station)
    {
    	// The station must not be null, and only its source id is saved; getLastPlayedChannel
    	// later rebuilds the station from the database.
    	Log.d(TAG, "Saving last played channel: "+station.getName());
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LAST_PLAYED_CHANNEL, station.getSourceId());
        editor.apply();
    }

    public Station getLastPlayedChannel()
    {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
        // 0 is the default when nothing is stored, so 0 is read as "no channel" and no database
        // lookup is made.
        long lastChannel = settings.getLong(LAST_PLAYED_CHANNEL, 0);

        Station station = null;
        if (lastChannel != 0)
        {
            // Returns null when the database has no station with the stored id.
            DatabaseManager dm = DatabaseManager.getActiveInstance(context);
            station = dm.getStationBySourceId(lastChannel);
        }

        return station;
    }
    
    /**
     * getUser
     * Gets from local storage the user
     * @return User
     */
    public User getCurrentUser() {
        // Lookup order: the cached user first, then the database by currentUsername, then the
        // database by the username saved in preferences (default ""). A null result is not cached,
        // so the next call tries again.
        if (currentUser == null) {
            // try and get the user from the database
            User user = DatabaseManager.getActiveInstance(context).getUser(currentUsername);
            if (user == null) {
                SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
                String username = settings.getString(context.getString(R.string.username), "");
                user = DatabaseManager.getActiveInstance(context).getUser(username);
            }
            Log.d(TAG, String.format("Got user from DB: %s", user));
            currentUser = user;
        }
        return currentUser;
    }

    /**
     * A user without the entitlements flag is entitled to every station. Otherwise the station is
     * entitled only when an entry's source id equals the station's, and an empty or null list
     * denies all stations.
     */
    public boolean checkEntitlementForStation(Station station){
    	boolean isEntitled =  false;
    	if(!getCurrentUser().getHasEntitlements()){
    		Log.d(TAG, "User is entitled for: "+station.getSourceId());
    		isEntitled = true;
    	}else{
    		if(currentUsersEnt == null){
    			currentUsersEnt = getCurrentUser().getEntitlementsList();
    		}
    		
    		if(currentUsersEnt != null && !currentUsersEnt.isEmpty()){
	    		for(Entitlements entitlement : currentUsersEnt){
	    			// Entries that are null or have no source id are skipped. Long.compare returns
	    			// 0 only when the two ids are equal.
	    			if(entitlement != null && entitlement.getSourceId() != null && Long.compare(entitlement.getSourceId(), station.getSourceId()) == 0){
	    				isEntitled = true;
	    				Log.d(TAG, "User is entitled for: "+station.getSourceId());
	    				break;
	    			}
	    		}
    		}else{
    			Log.d(TAG, "User is not entitled for: "+station.getSourceId());
    		}
    	}
    	return isEntitled;
    }
    
    /**
     * Applies the same rules as checkEntitlementForStation but takes a raw source id; for example,
     * entries with ids 101 and 205 entitle 205 and deny 300.
     */
    public boolean checkEntitlementForSourceId(long sourceId){
    	boolean isEntitled =  false;
    	if(!getCurrentUser().getHasEntitlements()){
    		Log.d(TAG, "User is entitled for: "+sourceId);
    		isEntitled = true;
    	}else{
    		if(currentUsersEnt == null){
    			currentUsersEnt = getCurrentUser().getEntitlementsList();
    		}
    		if(currentUsersEnt != null && !currentUsersEnt.isEmpty()){
	    		for(Entitlements entitlement : currentUsersEnt){
	    			if(entitlement != null && entitlement.getSourceId() != null && entitlement.getSourceId().longValue() == sourceId){
	    				isEntitled = true;
	    				Log.d(TAG, "User is entitled for: "+sourceId);
	    				break;
	    			}
	    		}
    		}else{
    			Log.d(TAG, "User is not entitled for: "+sourceId);
    		}
    	}
    	return isEntitled;
    }
   

    /**
     * logout
     * Signout of the API
     */
    public void logout() {
        // Clears the stored token and last channel, the current configuration, the stored
        // auto-login service and the cached user state, then deactivates DRM when the device is
        // activated.
        Log.d(TAG, "Preparing to sign out.....");
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        VGDrmController drm = VGDrmFactory.getInstance().getVGDrmController();

        try {
            // blank the SAToken
        	settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
            editor = settings.edit();

            editor.remove(context.getString(R.string.saToken));
            editor.remove(LAST_PLAYED_CHANNEL);
            // Any exception while editing preferences is swallowed, so the in-memory state below
            // is cleared anyway.
            editor.apply();
        } catch (Exception e){}
        
        setCurrentConfiguration(null);
        // Runs outside the try block, so a preference failure here does propagate.
        setAutoLoginService(null);
        
        currentUser = null;
        currentUsername = null;
        currentUsersEnt = null;

        
        if (drm.isDeviceActivated()) {
        	Log.d(TAG, "Deactivating DRM.....");
        	drm.deactivateDevice();        	
		}        
    }

    /**
     * checkServerTime
     * 
     * @return true if serverTime is valid otherwise false
     */
    public boolean checkServerTime(){
    	Log.d(TAG, "Checking ServerTime");
        // The setting is a whole number of seconds and is cast to Integer, so a value of any other
        // type throws ClassCastException.
        Object permissibleServerTimeDiffObj = getPrefConfigProperty("permissibleServerTimeDifference");
        
    	boolean serverTimeResult = true;
    	
		// With no user or no permitted difference configured, the check passes.
		if(getCurrentUser() != null && permissibleServerTimeDiffObj != null){
			
			Date currentTime = new Date();
			
			// The window is the user's server time plus or minus the allowance. Example: server
			// time 1,000,000 ms with an allowance of 30 gives 970,000 to 1,030,000, and a current
			// time outside that range returns false.
			Date localToServerTimePositive = new Date(getCurrentUser().getServerTime() + (((Integer)permissibleServerTimeDiffObj).intValue()*1000));
			Date localToServerTimeNegative = new Date(getCurrentUser().getServerTime() - (((Integer)permissibleServerTimeDiffObj).intValue()*1000));
			if(currentTime.after(localToServerTimePositive) || currentTime.before(localToServerTimeNegative)){
				serverTimeResult = false;
			}
		}
		return serverTimeResult;		
    }

    /** File configuration related routines **/
    public Object getErrorTitleConfigProperty(String key) {
        Object configProperty = null;
        Log.i(TAG, "get configuration property & key ->  " + key);
        
        if (currentConfiguration != null) {
            configProperty = currentConfiguration.getErrorTitleProperty(key);
        }
        return configProperty;
    }

    public Object getPrefConfigProperty(String key) {
        Object configProperty = null;
        Log.i(TAG, "get configuration property & key ->  " + key);
        
        if (currentConfiguration != null) {
            configProperty = currentConfiguration.getPrefProperty(key);
        }
        return configProperty;
    }

    public Object getErrorMsgConfigProperty(String key) {
        Object configProperty = null;
        Log.i(TAG, "get configuration property & key ->  " + key);
        
        if (currentConfiguration != null) {
            configProperty = currentConfiguration.getErrorMsgProperty(key);
        }
        return configProperty;
    }
    
    /**
     * Example: with businessName "Acme" and a non-empty serverURL the result is {"Residential",
     * "Acme"}; if either value is missing or empty, only "Residential" is offered.
     */
    public String[] getServiceTypes() {
    	String[] services;
    	String serverUrl;
    	
        // Reads localizationMap directly, so initLocalization must already have run.
        serverUrl = (String) localizationMap.get("serverURL");
    	
    	if (businessName == null || businessName.isEmpty() || serverUrl == null || serverUrl.isEmpty()) {
    		services = new String[]{"Residential"};
    	} else {
    		services = new String[]{"Residential", businessName};
    	}
    	
    	return services;
    }
    
    public NDSError reLoadConfig(String newServiceName) {
        Log.i(TAG, "re load config -> " + newServiceName);
        
        // Any name except "Residential", null included, is treated as "Business".
        String serviceName = convertService(newServiceName);
                
        // The business configuration is fetched only once and kept for later calls; this method
        // never loads the residential configuration.
        if ("Business".equals(serviceName) && businessTvcConfig == null) {
        	// The request URL is serverURL with "?deviceType=android" appended.
        	String businessURL = localizationMap.get("serverURL") + "?deviceType=android";        	
        	RemoteConfigManager remoteConfigManager = new RemoteConfigManager(context);
        	
        	businessTvcConfig = remoteConfigManager.getBusinessConfiguration(businessURL, businessType, businessName);
			// A failed fetch leaves the slot null, so the next call for business tries again.
			if (businessTvcConfig == null) {
            	Log.e(TAG, "Failed to reLoad Business Configuration");
            	return new NDSError(NDSErrorCode.NDSErrCoxBSSOALoginServerConnectionFailure);
			}
        }  
        
        return null;
    }
    
    /**
     * Performs a full configuration load and returns its error, or null when the load succeeds.
     */
    public NDSError reloadConfig() {
        RemoteConfigManager remoteConfigManager = new RemoteConfigManager(context);
        return remoteConfigManager.loadConfiguration();    	
    }
    
    public void setLastLoggedService(String loggedService) {
        Log.i(TAG, "Set last logged service -> " + loggedService);
        String service = loggedService;

        // Any name other than "Residential" is saved as "Business"; getLastLoggedService turns it
        // back into businessName.
        if (!"Residential".equals(service)) {
        	service = "Business";
        }
        
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
        
        settings.edit().putString(context.getString(R.string.lastLoggedService), service).apply();
    }
    
    /**
     * Defaults to "Residential" when nothing is stored. A stored "Business" is returned as
     * businessName, which is null if initLocalization has not run.
     */
    public String getLastLoggedService() {
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
    	String lastLoggedService = settings.getString(context.getString(R.string.lastLoggedService), "Residential");
    	
    	if ("Business".equals(lastLoggedService)) {
    		lastLoggedService = businessName;
    	}
    	
    	return lastLoggedService;
    }
    
	public void setCurrentConfiguration(TVCConfiguration configuration) {
		currentConfiguration = configuration;
	}
	
	public void setAutoLoginService(String newServiceName) {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
		
		// null and "Residential" are stored as they are; putString with null removes the key, so
		// getAutoLoginService then returns null. Every other name is stored as "Business".
		if (newServiceName == null || "Residential".equals(newServiceName)) {
			settings.edit().putString(context.getString(R.string.autoLoginService), newServiceName).apply();
		} else {        	
			settings.edit().putString(context.getString(R.string.autoLoginService), "Business").apply();
		}
	}
	
	public String getAutoLoginService() {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
		return settings.getString(context.getString(R.string.autoLoginService), null);
	}
	
	private void initCurrentService() {
		// The auto-login service takes priority; the last logged service, defaulting to
		// "Residential", is used only when no auto-login service is stored.
		String aCurrentService = getAutoLoginService();

		Log.d(TAG, "initCurrentService() Auto Login Service -> " + aCurrentService);
		
		if (aCurrentService == null) {
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
			aCurrentService = settings.getString(context.getString(R.string.lastLoggedService), "Residential");
			Log.d(TAG, "initCurrentService() Last Logged Service -> " + aCurrentService);
		}
		
		// "Business" is used only when both a business name and a server URL are configured;
		// otherwise the service falls back to "Residential".
		if ("Business".equals(aCurrentService)) {
			String serverUrl = (String) localizationMap.get("serverURL");
        	if (businessName == null || businessName.isEmpty() || serverUrl == null || serverUrl.isEmpty()) {
        		aCurrentService = "Residential";
        	}
		}
		
		currentService = aCurrentService;
		
		Log.i(TAG, "initCurrentService() Current Service -> " + currentService);
	}
	
	/**
	 * null or any name other than "Residential" gives "Business"; for example, "Acme" becomes
	 * "Business".
	 */
	private String convertService(String newServiceName) {
		String service = newServiceName;
		if (!"Residential".equals(service)) {
        	service = "Business";
        }
		return service;
	}
	
	public String getCurrentService() {
		return currentService;
	}
	
	/**
	 * Only two error codes have business-specific resource messages; every other code returns
	 * null.
	 */
	public String getMessageFromResource(NDSErrorCode errorCode) {
		String message = null;
		int errorNumVal = errorCode.getNumVal();
		
		// Codes are compared by their numeric values, not by enum identity.
		if (NDSErrorCode.NDSErrCoxBSSOALoginServerConnectionFailure.getNumVal() == errorNumVal) {
			message = context.getString(R.string.BusinessError_705);
		} else if (NDSErrorCode.DRMBusinessStreamStartFailedSessionError.getNumVal() == errorNumVal) {
			message = context.getString(R.string.BusinessError_708);
		} 
		
		return message;
	}
	
	/**
	 * Unlike getErrorMsgConfigProperty(key), this reads the configuration for the named service
	 * rather than the current one; any name except "Residential" reads the business configuration,
	 * and an unloaded configuration gives null.
	 */
	public Object getErrorMsgConfigProperty(String service, String propertyKey) {
		Object propertyValue = null;
		TVCConfiguration configuration;
		
        if ("Residential".equals(service)) {
        	configuration = getResidentialTvcConfig();
        } else {
        	configuration = getBusinessTvcConfig();
        }
        
        if (configuration != null) {
        	propertyValue = configuration.getErrorMsgProperty(propertyKey);
        } 
        	
        return propertyValue;
	}

	public void setCdnTokenMap(Map<String, Object> cdnTokenMap) {
		this.cdnTokenMap = cdnTokenMap;
	}

	public Map<String, Object> getCdnTokenMap() {
		return cdnTokenMap;
	}

	public TVCConfiguration getCurrentConfiguration() {
		return currentConfiguration;
	}

	/**
	 * Sends the event only when an event-logger URL is configured. It builds a JSON body with
	 * security, userInfo and logMessage blocks, posts it, and waits for the reply; every failure
	 * is only logged.
	 */
	public void logErrorToServer(String eventType, String logMessage) {
		String eventLoggerUrl = CSLDataManager.getEventLoggerUrl();
		if (null == eventLoggerUrl || eventLoggerUrl.isEmpty()) {
			Log.d(TAG, "Client Event Logger is not Configured. Ignoring the error.");
			return;
		}

		JSONObject jsonData = new JSONObject();
		SharedPreferences settings;
		// This local variable hides the field but holds the same object, since getAppContext
		// returns the field.
		Context context = getAppContext();
		settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
		
		// Generate the JSON object
		try {
			  // Security Info
		      JSONObject security = new JSONObject();
		      // With org.json, putting a null value removes the key, so when no token is stored
		      // the saToken key is left out.
		      security.put("saToken", settings.getString(context.getString(R.string.saToken), null));
		      // The udid is the platform's Settings.Secure.ANDROID_ID value for this device.
		      security.put("udid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		      jsonData.put("security", security);
		      
		      // User Info
		      JSONObject userInfo = new JSONObject();
		      userInfo.put("deviceType", "android");
		      userInfo.put("deviceOsVersion", Build.VERSION.RELEASE);
		      
		      String packageName = context.getPackageName();
		      // Stays "" when the package information cannot be read.
		      String aVersionName = "";
		      try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				if (pInfo != null) {
					aVersionName=pInfo.versionName;
				}
		      } catch(PackageManager.NameNotFoundException e) {
		        Log.e(TAG, "Error getting package information.", e);
		      }
		      userInfo.put("appVersion", aVersionName);
		      jsonData.put("userInfo", userInfo);
		      
		      // Error
		      jsonData.put("logMessage", logMessage);
		      
		      // The security block is left out of the log
		      Log.d(TAG, String.format("Logging in with data: %s", userInfo.toString()));
		} catch(JSONException e) {
		      // A null body makes the post below be skipped.
		      jsonData = null;
		      Log.e(TAG, "JSON Error in generating EAS Error log.", e);
		}

		if (null != jsonData && null != eventLoggerUrl) {
			try {
				// The endpoint is the base URL followed by "log/" and the event type, with no
				// separator added; for example, a base ending in "/" with type "error" gives base
				// + "log/error".
				NDSHttpResponse response = CoxHttpClient.postJsonToUrl(eventLoggerUrl+"log/"+eventType, jsonData);
				Log.d(TAG, "Received Response for client event logger post: "+response);
				// Only status 200 is logged as success, and a non-200 status line is not logged at
				// all. When there is no status line, the error code is read from
				// ndserror.errorCode, and if that key is missing the JSONException is caught
				// below.
				if (response != null && response.getResponse() != null) {
					if (response.getResponse().getStatusLine() != null) {
						if (response.getResponse().getStatusLine().getStatusCode() == 200) {
							Log.d(TAG, "Error Log logged Succesfully to Client Event Logger");
						}
					} else if (response.getJsonData() != null) {
						Integer serverErrorCode = response.getJsonData().getJSONObject("ndserror").getInt("errorCode"); 
						Log.w(TAG, "Failed to log the error in client event logger: NDS Error Code: " + serverErrorCode);
					}
				}
			} catch (SocketTimeoutException e) {
			      Log.w(TAG, "Failed to log the error in client event logger. "+e);
			} catch (ConnectTimeoutException e) {
			      Log.w(TAG, "Failed to log the error in client event logger. "+e);
			} catch (ClientProtocolException e) {
			      Log.w(TAG, "Failed to log the error in client event logger. "+e);
			} catch (IOException e) {
			      Log.w(TAG, "Failed to log the error in client event logger. "+e);
			} catch (JSONException e) {
			      Log.w(TAG, "Failed to log the error in client event logger. "+e);
			}
		}		
	}
	
	/**
	 * Compares the installed versionName with the stored one. On a first run the stored value is
	 * "", so this also counts as an upgrade: the DRM cache and the saToken are cleared and the new
	 * version is saved.
	 */
	private void checkForUpgrade() {
		try {
			String currentAppVersion;

			// Uses the context field, so setContext must already have run.
			currentAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), 0);
			String appVersion = settings.getString(context.getString(R.string.appVersion), "");
			Log.d(TAG, "currentAppVersion -> " + currentAppVersion);
			Log.d(TAG, "Stored appVersion -> " + appVersion);

			if (currentAppVersion != null && !currentAppVersion.equals(appVersion)) {
				Log.d(TAG, "App upgraded to newer version. Deleting the satoken and clearing DRM cache");
				cleanupDrmCache();
				SharedPreferences.Editor edit = settings.edit();
				edit.remove(context.getString(R.string.saToken));
				edit.putString(context.getString(R.string.appVersion), currentAppVersion);
				edit.apply();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Failed to get the current app version");
		}
	}

	private void cleanupDrmCache() {
		// deleteQuietly removes a directory recursively and never throws; it returns false when
		// nothing exists, which is why a fresh install takes the failure branch.
		File file = new File(context.getFilesDir().getPath() + "/llds");

		if (FileUtils.deleteQuietly(file)) {
			Log.d(TAG, "DRM Cache Deletion successfully");
		} else {
			Log.d(TAG, "DRM Cache Deletion Failed. Should be fresh installation");
		}
	}
	
	/**
	 * Returns epoch milliseconds from the configured clock URL. It returns 0 when no URL is
	 * configured, when the status is not 200, when the body is empty or not numeric, or on any
	 * network failure.
	 */
	public long getServerTime() {
		String serverTimeResult;
		long serverTime = 0L;
		
		String clockUrl = CSLDataManager.getClockUrl();
		
		if(clockUrl != null) {
			try {
				HttpResponse response = CoxHttpClient.getData(clockUrl);
				
				// Any status other than 200, or a missing response or status line, is treated as a
				// failure and leaves the result at 0.
				if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						serverTimeResult = EntityUtils.toString(entity);
						if(serverTimeResult != null) {
							// The clock endpoint's body is parsed as whole seconds and scaled to
							// milliseconds. For example, "1700000000" becomes 1700000000000.
							serverTime = Long.valueOf(serverTimeResult.trim()) * 1000;
						}
					}
				} else {
					Log.e(TAG, "Error in retrieving server time");			
				}
			} catch (ParseException e) {
				Log.e(TAG, "Error in retrieving server time due to parse failure");			
			} catch (NumberFormatException e) {
				Log.e(TAG, "Error in retrieving server time due to parse failure");
			} catch (ConnectTimeoutException e) {
				Log.e(TAG, "Error in retrieving server time due to connection timeout");			
			} catch (SocketTimeoutException e) {
				Log.e(TAG, "Error in retrieving server time due to socket timeout");
			} catch (ClientProtocolException e) {
				Log.e(TAG, "Error in retrieving server time");			
			} catch (IOException e) {
				Log.e(TAG, "Error in retrieving server time");			
			}
		} else {
			Log.e(TAG, "Clock URL not configured.");
		}
		
		Log.d(TAG, "Server Time (ms): " + serverTime);
		
		return serverTime;
	}
	
	public long getClientOffset() {
		// Waits for the same network request as getServerTime.
		long serverTime = getServerTime();
		long offsetTime = 0L;
		
		// An offset of 0 is returned both when the server time cannot be read and when the clocks
		// agree exactly.
		if (serverTime > 0) {
			Date now = new Date();
			// A positive offset means the device clock is ahead; for example, a device time of
			// 1,000,500 ms and a server time of 1,000,000 ms give 500.
			offsetTime = now.getTime()-serverTime;
		} else {
			Log.w(TAG, "Unable to get the server time.");
		}
		
		Log.d(TAG, "Client Offset Time (ms): " + offsetTime);
		
		return offsetTime;
	}
	
	/**
	 * Get Device Type
	 * Format is 
	 * "Android, ManufacturerName, ProductName, ProductModel | screen.pixels=WidthxHeight | screen.dpi=ScreenDPIForXxScreenDPIForY"
	 * @return the device type, URL encoded if requested
	 * @throws UnsupportedEncodingException 
	 */
	public static String getDeviceType(Context context, boolean isUrlEncoded) throws UnsupportedEncodingException {
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Reads the default display's metrics into the DisplayMetrics object, giving pixel size
		// and physical dpi on each axis.
		wm.getDefaultDisplay().getMetrics(metrics);
		
		String deviceType = 
				"Android, " +
				android.os.Build.MANUFACTURER + ", " +
				android.os.Build.PRODUCT + ", " +
				android.os.Build.MODEL + 
		" | " + "screen.pixels=" + metrics.widthPixels + "x" + metrics.heightPixels +   
		" | " + "screen.dpi=" + metrics.xdpi + "x" + metrics.ydpi;
		
		if(isUrlEncoded){
			// URLEncoder turns spaces into "+", "," into "%2C" and "|" into "%7C"; for example,
			// "Android, X" becomes "Android%2C+X".
			deviceType = URLEncoder.encode(deviceType, "UTF-8");
		}
		
		return deviceType;
	}
	
	public void setRedirectX1(String redirectX1) {
		this.redirectX1 = redirectX1;
	}
	
	public String getRedirectX1() {
		return redirectX1;
	}
	
	/**
	 * Each recording choice carries its list position, an option code (which toString returns), a
	 * title and an explanation text.
	 */
	public enum RecordingOption{
		
		IF_POSSIBLE(0,"if_no_conflict","Record if Possible","Record this show only if it will not conflict with previously scheduled recordings."),
		ALWAYS(1,"always","Definitely Record","Conflicting recordings may be cancelled"),
		IF_NO_CONFLICT(2,"if_no_conflict","Alert if Conflict","Allow me to cancel this recording or select another DVR if there is a conflict");
		
	    
		/**
		 * Stores the position directly and the three strings through their setters.
		 */
		RecordingOption(int position,String option,String optionTitle,String optionText){
			this.position = position;
			this.setOption(option);
			this.setOptionTitle(optionTitle);
			this.setOptionText(optionText);
	    }
		private String option;
		private int position;
	    private String optionTitle;
	    private String optionText;
	    
	    /**
	     * Scans the constants in declaration order and returns the first one with a matching
	     * position, or null when none matches, for example for position 3.
	     */
	    public static RecordingOption fromPosition(int position){
	    	
	        for(RecordingOption option : values()){
	            if(option.position == position){
	                return option;
	            }
	        }
	        return null;
	    }

	    @Override 
		public String toString() {
		    return option; }
		public String getOptionText() {
			return optionText;
		}
		public void setOptionText(String optionText) {
			this.optionText = optionText;
		}
		public String getOptionTitle() {
			return optionTitle;
		}
		public void setOptionTitle(String optionTitle) {
			this.optionTitle = optionTitle;
		}
		public String getOption() {
			return option;
		}
		public void setOption(String option) {
			this.option = option;
		}
		
	}
}
