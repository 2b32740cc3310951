/*
 * Runs a login against the auth server on a background thread and reports the outcome to a login
 * callback on the main thread. The constructor reads the auth URL and the CDN token URL from the
 * middleware's "login" config map. doInBackground then picks one of two paths: an auto login with
 * the stored SA token and username, or a credential login that first clears the database. Both
 * paths post a JSON body to the auth URL; on status 200 they save the token, ids and user record
 * through saveData, refresh entitlements and store the DVR list, and then a CDN token fetch is
 * started. Network and parsing failures become an NDSError carried in the returned
 * NDSHttpResponse, which onPostExecute turns into a success or failure callback.
 */
package com.solvolia.cox.tvconnect.middleware.AuthAuthenticationManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface;
import com.solvolia.cox.tvconnect.middleware.CiscoHttp.NDSHttpResponse;
import com.solvolia.cox.tvconnect.middleware.R;
import com.solvolia.cox.tvconnect.middleware.UserManagment.UserInfoManager;
import com.solvolia.cox.tvconnect.middleware.data.User;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorHelper;
import com.solvolia.cox.tvconnect.middleware.util.CSLDataManager;
import com.solvolia.cox.tvconnect.middleware.util.CoxHttpClient;
import com.solvolia.cox.tvconnect.middleware.util.RemoteConfigManager;
import com.solvolia.cox.tvconnect.middleware.util.TVCConfiguration;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The authentication manager for the Auth server.
 * This is where the initial login occurs
 */
public class AuthAuthnService extends AsyncTask<Void, Void, NDSHttpResponse> {
    private static final String TAG = AuthAuthnService.class.getName();

    /**
     * Not final because the auto login path replaces it with the username stored in the
     * preferences; saveData, UserInfoManager and saveDVRList all read this field.
     */
    private String username;
    private final String password;

    /**
     * Keeps its initial value when the config has no "url" entry, and both login paths still post
     * to it.
     */
    private String AUTH_URL = "";
    /**
     * Stays null when the config has no "cdnTokenUrl" entry; doInBackground then only logs and
     * skips the CDN token fetch.
     */
    private String cdnTokenUrl;

    private final Context context;
    private final CTVCMiddlewareInterface.CTVCMiddlewareLoginInterface loginCallback;
    /**
     * When true, the stored SA token is used and the password passed to the constructor is never
     * sent.
     */
    private final boolean autoLogin;

    /**
     * Instantiates a new auth authn service.
     *
     * @param username the username
     * @param password the password
     * @param context  the context
     * @param callback the callback
     * @param _autoLogin whether or not to auto login with the stored SA token
     */
    public AuthAuthnService(String username, String password, Context context,
                            CTVCMiddlewareInterface.CTVCMiddlewareLoginInterface callback,
                            boolean _autoLogin) {

        /*** default the private variables ***/
        this.context = context;
        this.loginCallback = callback;
        this.username = username;
        this.password = password;
        this.autoLogin = _autoLogin;

        /*** Grab the auth url ***/
        Map<String, Object> loginMap = (Map<String, Object>) CTVCMiddleware.getInstance().getPrefConfigProperty("login");
        if(CTVCMiddleware.getInstance() != null &&  loginMap != null) {
            // Each key is checked on its own, so a missing entry only logs an error and leaves
            // that one field at its default.
            if(loginMap.get("url") != null)
                AUTH_URL = loginMap.get("url").toString();
            else
                Log.e(TAG, " There is no login url in the config");

            if(loginMap.get("cdnTokenUrl") != null)
                cdnTokenUrl = loginMap.get("cdnTokenUrl").toString();
            else
                Log.e(TAG, " There was no cdnTokenUrl in the config");
        } else
            Log.e(TAG, " There was no config data stored in the app. AUTH_URL and cdnTokenUrl will be null");
    }

    // Set when the login could not happen because of no stored credentials
    private boolean noCredentials;

    //Run on the background thread
    @Override
    protected NDSHttpResponse doInBackground(Void... params) {
        NDSHttpResponse response;
        // Reset at the start of each run so the flag reflects only this attempt; it is set only
        // when no SA token is stored.
        noCredentials = false;

        /*** Get the variables stored in the preferences ***/
        SharedPreferences settings = context.getSharedPreferences(
                context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        /*** Determine if we are auto logging in or using the username and password ***/
        if (autoLogin) {
            Log.d(TAG, "Auto Login");
            // The login mode is recorded before any network call, so the flag reflects the
            // attempted mode even when the login then fails.
            editor.putBoolean("LOGIN_WITH_CREDENTIALS", false);
            editor.apply();

            //get the satoken
            String saToken = settings.getString(context.getString(R.string.saToken), null);
			/*** Make sure we already have a satoken ***/
            if (saToken == null) {
                Log.d(TAG, "No Stored SA token");
                noCredentials = true;
                // Returns early with an error and makes no network call, so nothing is sent and no
                // stored data changes.
                response = new NDSHttpResponse(null, null, new NDSError(NDSErrorCode.NDSErrorSATokenNotStored));
                return response;
            }

			/* Get the user name if it's stored in the shared preference */
            username = settings.getString(context.getString(R.string.username), null);
            // The stored username replaces the constructor's value before autoLogin runs, because
            // saveData and the DVR handling read the field.
            if (username == null) {
                response = new NDSHttpResponse(null, null, new NDSError(NDSErrorCode.NDSErrorUSernameNotStored));
                return response;
            }

            // An NDSError thrown by autoLogin is wrapped into a response, so onPostExecute sees it
            // through getError rather than as an exception.
            try {
                response = autoLogin();
            } catch (NDSError e) {
                return new NDSHttpResponse(null,null, e);
            }

        } else {
            Log.d(TAG, "User is logging in in with username/password. Will clear database before fetching guide data.");
            // The database is cleared before the network call, so it stays empty even if the
            // credential login then fails.
            DatabaseManager.getActiveInstance(context).getHelper().clearDatabase();
            editor.putBoolean("LOGIN_WITH_CREDENTIALS", true);
            editor.apply();

            //try to login
            try {
                // login returns null if the request JSON cannot be built; the status check below
                // then skips the CDN fetch.
                response = login(username, password);
            } catch (NDSError e) {
                return new NDSHttpResponse(null, null, e);
            }
        }

        // Trigger the cdnToken fetch on successful login/autoLogin
        if(response != null && response.getResponse().getStatusLine().getStatusCode() == 200) {
            // Reached only after a 200, by which point login or autoLogin has already saved the
            // token and user data.
            if(cdnTokenUrl != null) {
                RemoteConfigManager remoteConfigManager = new RemoteConfigManager(context);
                remoteConfigManager.loadCdnToken(cdnTokenUrl);
            } else {
                Log.e(TAG, "No CDN Token URL to fetch the cdn token");
            }
        }

        return response;
    }

    /** Run on the main thread after the background task returns.
     * Reports the login result to the callback.
     */
    @Override
	protected void onPostExecute(NDSHttpResponse result) {
        // An attached error takes precedence over the status code; for example, a non-200 reply
        // whose ndserror errorCode was attached by login or autoLogin lands in the failure branch.
        if (result != null) {
            /*** Determine if it errored or succeeded ***/
            if(result.getError() != null) {
                Log.d(TAG, "Login Failed With Error");

                loginCallback.loginFinishedCallback(false, result.getError());

            } else if (result.getResponse().getStatusLine().getStatusCode() == 200) {
                /*** success ***/
                // Once we are logged in, persist the current session's service object
                CTVCMiddleware ctvcMiddleware = CTVCMiddleware.getInstance();
                // The current service is saved for later auto logins only after a successful
                // login, so a failed attempt leaves the previous one in place.
                ctvcMiddleware.setAutoLoginService(ctvcMiddleware.getCurrentService());

                loginCallback.loginFinishedCallback(true, null);
            } else {
                // there was no error and no success
                Log.d(TAG, "NDSHttpResponse was null... not good");

                // report a login server connection failure to the loginCallback
                loginCallback.loginFinishedCallback(false, NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure));
            }
        }
    }

    /**
     * Makes a single call to the auth server using the stored satoken.
     * Returns the JSON response.
     *
     * @return NDSHttpResponse
     * @throws NDSError throws NDSError so you can see the errocode that defines the error
     */
    private NDSHttpResponse autoLogin() throws NDSError {
        Log.d(TAG, "Attempting Auto Login");

        NDSHttpResponse response;
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
        // The token is read again so this method does not depend on the caller's check; a null
        // token returns a response carrying NDSErrorSATokenNotStored instead of throwing.
        String saToken = settings.getString(context.getString(R.string.saToken), null);

		/*** Make sure we already have a satoken ***/
        if (saToken == null) {
            noCredentials = true;
            response = new NDSHttpResponse(null, null, new NDSError(NDSErrorCode.NDSErrorSATokenNotStored));
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("saToken", saToken);
                // The device id sent as udid is the ANDROID_ID from secure settings.
                data.put("udid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                data.put("appVersion", Build.VERSION.RELEASE);

                String ctvcVersion = "";
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (pInfo != null) {
                        ctvcVersion = pInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Error getting package information", e);
                }

                // Replaces the OS release written above with the app's versionName, or with an
                // empty string when the package lookup fails.
                data.put("appVersion", ctvcVersion);
                data.put("deviceType", "android");
                data.put("deviceOsVersion", Build.VERSION.RELEASE);
                TVCConfiguration curConfig = CTVCMiddleware.getInstance().getCurrentConfiguration();
                data.put("businessName", curConfig.getBusinessName());
                data.put("businessType", curConfig.getBusinessType());
                data.put("appName", "CTVC");
                // Log the request without the SA token
                JSONObject loggedData = new JSONObject(data.toString());
                loggedData.remove("saToken");
                Log.d(TAG, String.format("Logging in with data: %s", loggedData.toString()));
            } catch (JSONException e) {
                Log.e(TAG, "Error generating login data", e);
            }

            try {
                response = CoxHttpClient.postJsonToUrl(AUTH_URL, data);

                Log.d(TAG, String.format("Response from auth server -- code: %s", response.getResponse().getStatusLine().getStatusCode()));

				/*** 200 bitches ***/
                if (response.getResponse().getStatusLine().getStatusCode() == 200) {
					/** store the values in the preferences **/
                    saveData(response.getJsonData(), username);
                    // Entitlements are refreshed only after saveData has stored the token and user
                    // for this username.
                    UserInfoManager uim = new UserInfoManager(username, context);
                    uim.updateSourceEntitlements();

					/** Get the rdvr list **/
                    handleRdvrList();
                } else {
                    // Non-200 replies are expected to hold ndserror.errorCode; if that object is
                    // missing, the JSONException is caught below and becomes a connection failure.
                    // The error is attached to the returned response, not thrown.
                    Integer errorCode = response.getJsonData().getJSONObject("ndserror").getInt("errorCode");
                    NDSError error = new NDSError(errorCode);
                    response.setError(error);

                    Log.d(TAG, " User could not be logged in successful. Got an ndserror from the server. Returning NDSError with error code " + error.getErrorCode());
                }
            } catch (ConnectTimeoutException e) {
                Log.e(TAG, "A ConnectTimeoutException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
                // Every exception type maps to the same connection failure code; the separate
                // catches differ only in the logged message.
                throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "A SocketTimeoutException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
                throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
            } catch (ClientProtocolException e) {
                Log.e(TAG, "A ClientProtocolException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
                throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
            } catch (IOException e) {
                Log.e(TAG, "An IOException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
                throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
            } catch (JSONException e) {
                Log.e(TAG, "A JSONException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
                throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
            } catch (Exception e) {
                Log.e(TAG, "An exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
                throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
            }
        }

        return response;
    }

    /**
     * Gets the rdvr list.
     */
    private void handleRdvrList() {
        // The DVR list is fetched only when the middleware has a current user, and it uses that
        // user's SA token rather than the preference value.
        if (CTVCMiddleware.getInstance().getCurrentUser() != null) {
            // fetchDvrList returns null on any failure, and that null result is passed on to
            // saveDVRList unchanged.
            JSONObject dvrResponse = fetchDvrList(Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID),
                    CTVCMiddleware.getInstance().getCurrentUser().getSaToken());
            // Parse the JSON response and save to the DB
            DatabaseManager.getActiveInstance(context).saveDVRList(
                    dvrResponse, username);
        }
    }

    /**
     * This will grab any keys needed to be saved in source.
     *
     * @param data     the data
     * @param username the username
     * @throws JSONException the jSON exception
     */
    private void saveData(JSONObject data, String username) throws JSONException {
        /*** Store the values in the shared preferences ***/
        SharedPreferences settings = context.getSharedPreferences(
                context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
        // All four values are read from the response before apply, so a missing "satoken",
        // "lineupId" or "controllerId" throws before anything is written to the preferences.
        SharedPreferences.Editor editor = settings.edit();

        // The response key is lowercase "satoken", while the value is stored under the app's
        // saToken preference key.
        editor.putString(context.getString(R.string.saToken), data.getString("satoken"));
        editor.putString(context.getString(R.string.username), username);
        editor.putLong(context.getString(R.string.lineupId), data.getLong("lineupId"));
        editor.putLong(context.getString(R.string.controllerId), data.getLong("controllerId"));
        editor.apply();

        //get the user and update the database
        DatabaseManager db = DatabaseManager.getActiveInstance(context);
        // An existing record for this username is reused when found; otherwise a new User is
        // created and filled from the response.
        User user = db.getUser(username);
        if (user == null) {
            user = new User();
        }

        // The username is set before fromJson, and the record is saved through addUser after the
        // optional serverTime is applied.
        user.setUsername(username);
        user.fromJson(data);

        //get the serverTime
        if (data.has("serverTime")) {
            Log.d(TAG, "server time: " + data.getLong("serverTime"));
            user.setServerTime(data.getLong("serverTime"));
        }

        db.addUser(user);
        // The username is published on the middleware only after the user row is written; "inHome"
        // is read with getBoolean next, so a reply without it throws after the user is already
        // saved.
        CTVCMiddleware.getInstance().currentUsername = username;

        // Keep track of whether or not this user is currently inHome
        CTVCMiddleware.getInstance().setInHome(data.getBoolean("inHome"));

        // Set X1 : True/False accordingly in the middleware object
        if (data.has("x1")) {
            // "x1" is optional: its string value is passed through as given, and a reply without
            // it sets the redirect flag to "false".
            Log.d(TAG, "X1 flag in login response is NOT NULL");
            CTVCMiddleware.getInstance().setRedirectX1(data.getString("x1"));
        } else {
            Log.d(TAG, "X1 flag in login response is NULL. HEnce sentting to false");
            CTVCMiddleware.getInstance().setRedirectX1("false");
        }

    }

    /**
     * This will fetch a list of DVR for the user
     *
     * @return JSONObject result object returned from CSL
     */
    private JSONObject fetchDvrList(String udid, String saToken) {
        JSONObject result;
        String data = null;
        try {
            // The devices URL is built from the device id and the SA token by CSLDataManager.
            String devicesUrl = CSLDataManager.getDevicesUrl(udid, saToken);
            HttpResponse response = CoxHttpClient.getData(devicesUrl);
            data = EntityUtils.toString(response.getEntity());
            Log.d(TAG, String.format("Fetching DVR List -- Response Code: %s, Data: %s", Long.toString(response.getStatusLine().getStatusCode()), data));
            // Only a 200 with a non-empty body is parsed; any other status, an empty body or an
            // exception makes the method return null.
            if (response.getStatusLine().getStatusCode() == 200
                    && data != null && !data.isEmpty()) {
                result = new JSONObject(data);
                return result;
            }
        } catch (Exception e) {
            // The body is included in the log message when it was read before the failure,
            // otherwise the message shows null.
            Log.e("DVR", "Error occured while fetching devices list " + "for user " + data, e);
        }
        return null;
    }

    /**
     * Attempts to make an http request to the authentication service
     * You must have an internet connection to run this
     *
     * @param username the username
     * @param password the password
     * @return The request response
     * @throws NDSError
     */
    private NDSHttpResponse login(String username, String password) throws NDSError {
        NDSHttpResponse response;
        Log.d(TAG, "Logging in.");
        // The request body carries credentials, device id, OS and app versions, and business
        // fields from the current configuration.
        JSONObject data = new JSONObject();
        try {
            data.put("username", username);
            data.put("password", password);
            data.put("udid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            data.put("appVersion", Build.VERSION.RELEASE);
            data.put("deviceType", "android");
            data.put("deviceOsVersion", Build.VERSION.RELEASE);
            String ctvcVersion = "";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                if (pInfo != null) {
                    ctvcVersion = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Error getting package information.", e);
            }
            // Replaces the OS release written above with the app's versionName, or with an empty
            // string when the package lookup fails.
            data.put("appVersion", ctvcVersion);
            TVCConfiguration curConfig = CTVCMiddleware.getInstance().getCurrentConfiguration();
            data.put("businessName", curConfig.getBusinessName());
            data.put("businessType", curConfig.getBusinessType());
            data.put("appName", "CTVC");
            // Log the request without the password
            JSONObject loggedData = new JSONObject(data.toString());
            loggedData.remove("password");
            Log.d(TAG, String.format("Logging in with data: %s", loggedData.toString()));
        } catch (JSONException e) {
            Log.e(TAG, "Error generating login data.", e);
            // A null return reaches doInBackground, which then returns null without fetching a CDN
            // token.
            return null;
        }

        try {

            response = CoxHttpClient.postJsonToUrl(AUTH_URL, data);

            // This NDSError is thrown inside the try, so the catch-all below catches it and
            // rethrows the same code obtained from NDSErrorHelper.
            if (response == null || response.getJsonData() == null) {
                Log.e(TAG, " User could not be logged in successful. There was no ndserror from the server. Returning NDSErrCoxAppLoginServerConnectionFailure with error code ");
                throw new NDSError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
            }

            // If the status line is missing, the code falls through to the ndserror parsing below
            // instead of treating the reply as a success.
            if(response.getResponse() != null && response.getResponse().getStatusLine() != null) {
                Log.d(TAG, String.format("Response from auth server -- code: %s", response.getResponse().getStatusLine().getStatusCode()));

            /* 200 bitches */
                if (response.getResponse().getStatusLine().getStatusCode() == 200) {
                    // store the values in the preferences
                    saveData(response.getJsonData(), username);

                    UserInfoManager uim = new UserInfoManager(username, context);
                    uim.updateSourceEntitlements();

                    // Get the rdvr list
                    handleRdvrList();

                    // Success returns right away; every other reply continues to the error parsing
                    // below.
                    return response;
                }
            }


            // Non-200 replies are expected to hold ndserror.errorCode; if it is missing, the
            // JSONException becomes a connection failure in the catch below.
            Integer errorCode = response.getJsonData().getJSONObject("ndserror").getInt("errorCode");
            NDSError error = new NDSError(errorCode);
            response.setError(error);

            Log.d(TAG, " User could not be logged in successful. Got an ndserror from the server. Returning NDSError with error code " + error.getErrorCode());

        } catch (ConnectTimeoutException e) {
            Log.e(TAG, "A ConnectTimeoutException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
            throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "A SocketTimeoutException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
            throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "A ClientProtocolException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
            throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
        } catch (IOException e) {
            Log.e(TAG, "An IOException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
            throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
        } catch (JSONException e) {
            Log.e(TAG, "A JSONException exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
            throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while logging in. Throwing NDSError NDSErrCoxAppLoginServerConnectionFailure", e);
            throw NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
        }

        // Reached only when a server error code was attached, so the caller gets the response with
        // getError set.
        return response;
    }
}
