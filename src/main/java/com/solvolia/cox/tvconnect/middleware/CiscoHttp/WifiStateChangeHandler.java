/*
 * Checks, off the UI thread, whether the device has a usable network connection and reports the
 * result to the network callback given at construction. doInBackground scans every network the
 * ConnectivityManager reports and returns true when there is no usable connection. onPostExecute
 * then turns that flag into the callback: false with no error, or true with a WiFi-not-detected
 * NDSError. The context and callback are fixed in the constructor and shared by both steps.
 */
package com.solvolia.cox.tvconnect.middleware.CiscoHttp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface;
import com.solvolia.cox.tvconnect.middleware.R;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;

public class WifiStateChangeHandler extends AsyncTask<Void,Void,Boolean> {

    private static final String TAG = WifiStateChangeHandler.class.getName();
    private final Context context;
    private final CTVCMiddlewareInterface.CTVCMiddlewareNetworkInterface callback;

    public WifiStateChangeHandler(Context _context, CTVCMiddlewareInterface.CTVCMiddlewareNetworkInterface _callback){
        this.context = _context;
        this.callback = _callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean notConnected;
        // The dedicated TYPE_WIFI entry is fetched separately because only it is checked for
        // failover and connection state once WiFi is found connected.
        ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        // Types are matched by name, ignoring case, so any number of WIFI or MOBILE entries may
        // set the flags; one connected entry of a type is enough.
        NetworkInfo[] netInfo = connManager.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                    Log.d(TAG, "wifi detected");
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    Log.d(TAG, "3G detected");
                    haveConnectedMobile = true;
                }
            }
        }

        Log.d(TAG, String.format("Wifi Change detected. connection to wifi: %s, connection to mobile: %s", haveConnectedWifi,haveConnectedMobile));

        // A connected mobile network counts as connected whatever the WiFi state, so the result is
        // false and the callback gets no error.
        if(haveConnectedMobile){
            Log.d(TAG, " 3G or is available. So returning false.");
            notConnected =  false;
        }else {
            if(haveConnectedWifi) {
                Log.d(TAG,"Wifi is connected.");
                // WiFi counts as unusable if the TYPE_WIFI entry is a failover connection or not
                // connected itself; for example, a failover WiFi link gives true and so an error.
                if(wifiNetworkInfo.isFailover() ||  !wifiNetworkInfo.isConnected()){
                    Log.d(TAG,"Wifi is connected. but one of the preconditions to connect to wifi has failed. so returing true");
                    notConnected =  true;
                }else {
                    Log.d(TAG,"Wifi is available and preconditions are satisfied. So returning false.");
                    notConnected =  false;
                }
            }else if(!haveConnectedWifi && haveConnectedMobile){
                Log.d(TAG,"passing check for only 3G and return true");
                notConnected = true;
            }else if(!haveConnectedWifi){
                Log.d(TAG,"passing check for !haveConnectedWifi");
                notConnected = true;
            }else if(haveConnectedWifi&& (wifiNetworkInfo.isFailover() || !wifiNetworkInfo.isConnected())){
                notConnected = true;
            }else{
                notConnected  =  false;
            }
        }
        return notConnected;
    }

    //This method WILL execute on UI thread
    @Override
    protected void onPostExecute(Boolean notConnected) {
        // The Boolean is unboxed here; doInBackground always assigns a value before returning it.
        if(!notConnected){
            callback.networkChangeCallback(false,null);
        }else {
            callback.networkChangeCallback(true,new NDSError(NDSErrorCode.NDSErrCoxWiFiNotDetected));
        }
    }

    private void displayError(NDSError error) {
        Intent i = new Intent(this.context.getString(R.string.DISPLAY_ERORR_ALERT));
        i.putExtra("title", error.getTitle());
        i.putExtra("message", error.getMessage());
        i.putExtra("exit", true);
        i.putExtra("logout", false);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(i);
    }
}
