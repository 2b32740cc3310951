/*
 * Downloads the current user's entitlements and records them in the local database.
 * updateSourceEntitlements is the entry point: only for the "Residential" service does it call
 * downloadEntitlements, which builds the request from a URL in the stored "login" config, the
 * saved sa-token and the device's ANDROID_ID. The HTTP status is turned into data, no data or an
 * error on an NDSHttpResponse. The caller then saves the JSON and sets the User's hasEntitlements
 * flag to match.
 */
package com.solvolia.cox.tvconnect.middleware.UserManagment;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CiscoHttp.NDSHttpResponse;
import com.solvolia.cox.tvconnect.middleware.R;
import com.solvolia.cox.tvconnect.middleware.data.User;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;
import com.solvolia.cox.tvconnect.middleware.util.CoxHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {

    private static final String TAG = CTVCMiddleware.class.getName();

    public String currentUser = null;

    private Context context = null;

    public UserInfoManager(String _user, Context _context){
        this.currentUser = _user;
        this.context = _context;
    }

    //download the entitlements for the user
    private NDSHttpResponse downloadEntitlements() throws NDSError {
        // The token is read from the app's private preferences; a missing token does not stop the
        // request being built.
        SharedPreferences settings = this.context.getSharedPreferences(this.context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);

        String saToken = settings.getString(this.context.getString(R.string.saToken), ""); // fetch sa-token from recently logged in user.

        // A missing "login" config or entitlementUrl aborts with a generic NDSError before any
        // network call is made.
        Map<String, Object> loginMap = (Map)CTVCMiddleware.getInstance().getPrefConfigProperty("login");
        if(loginMap==null || loginMap.get("entitlementUrl") == null){
            Log.e(TAG, "Could not fetch entitlements URL from config stored in shared pref");
            throw new NDSError(NDSErrorCode.NDSErrCoxGenericError);
        }
        // The request URL takes the form <entitlementUrl>?saToken=<token>&udid=<ANDROID_ID>, with
        // each value appended exactly as read.
        StringBuilder sb = new StringBuilder();
        sb.append(loginMap.get("entitlementUrl"));
        sb.append("?");
        sb.append("saToken");
        sb.append("=");
        sb.append(saToken);
        sb.append("&");
        sb.append("udid");
        sb.append("=");
        sb.append(Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID));
        String entitlementRequestURL = sb.toString();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/vnd.csl+json; version=1.0");
        headers.put("Accept-Encoding", "csl.gzip");
        NDSHttpResponse response = null;
        Log.d(TAG, "Requesting entitlements from server | "+loginMap.get("entitlementUrl"));
        try{
            // Transport, protocol and JSON parsing failures are all rethrown below as the same
            // generic NDSError, so the caller cannot tell them apart.
            response = CoxHttpClient.getJson(entitlementRequestURL, headers);
            // Outcomes: 200 gives parsed JSON, 404 gives null data (no account), and any other
            // status gives an error on the response.
            if(response.getResponse().getStatusLine().getStatusCode() == 200){
                Log.d(TAG, "Request for entitlements for server finished");
                // The body is read into a string through CoxHttpClient, parsed and stored on the
                // same response object that is returned.
                JSONObject srcObject = new JSONObject(CoxHttpClient.handleResponseJsonObject(response.getResponse()));
                response.setJsonData(srcObject);
            }else if(response.getResponse().getStatusLine().getStatusCode() == 404){
                //account does not exist this might be analog or some other service
                Log.d(TAG, "Account does not exist");
                response.setJsonData(null);
            }else if(response.getResponse().getStatusLine().getStatusCode() == 403){
                // A 403 and any other status are not thrown; the error is attached to the
                // response, so the caller must check getError.
                response.setError(new NDSError(NDSErrorCode.NDSErrCoxGenericError));
            }else{
                response.setError(new NDSError(NDSErrorCode.NDSErrCoxGenericError));
            }
        }catch (ClientProtocolException e) {
            throw new NDSError(NDSErrorCode.NDSErrCoxGenericError);
        } catch (IOException e) {
            throw new NDSError(NDSErrorCode.NDSErrCoxGenericError);
        } catch (JSONException e) {
            throw new NDSError(NDSErrorCode.NDSErrCoxGenericError);
        }
        return response;
    }

    //update the entitlements for the user
    public void updateSourceEntitlements(){
        // Any NDSError thrown by the download is only logged, and the user record is then left
        // unchanged.
        try {
            NDSHttpResponse response = null;
            DatabaseManager db = DatabaseManager.getInstance();
            // The user row is loaded before the download because each branch that succeeds writes
            // its hasEntitlements flag back with addUser.
            User user = DatabaseManager.getInstance().getUser(this.currentUser);
            //entitlements are only downloaded for the residential service
            if("Residential".equals(CTVCMiddleware.getInstance().getCurrentService()))
                response = downloadEntitlements();
            // A response carrying an error leaves the user and the stored entitlements untouched.
            if(response != null && response.getError() != null){
                Log.e(TAG, "Error occured when fetching entitlements | error:  "+response.getError().getMessage());
            }else if(response!=null && response.getJsonData()!=null){
                //save the entitlements in db.
                Log.d(TAG, "Saving Entitlement list | "+response.getJsonData().toString() + " - "+this.currentUser);
                db.saveUserEntitlements(response.getJsonData(), this.currentUser);
                //So if entitlement is returned mark user as having entitlements
                user.setHasEntitlements(true);
                db.addUser(user);
            }else{
                // Reached for a 404 (no data) and for any non-residential service, where response
                // stays null; both mark the user as having no entitlements.
                Log.d(TAG, "The user has no entitlements must be analog or business user - "+this.currentUser);
                user.setHasEntitlements(false);
                db.addUser(user);
            }
        } catch (NDSError err) {
            Log.e(TAG, "Error occured when fetching entitlements | error:  "+err.getMessage());
        }
    }
}
