/*
 * Android service that drives an EASConductorProxy. Each start command with a non-empty SATOKEN
 * extra triggers a login, and destroying the service logs out. The proxy reports back through
 * onEAS: login and logout results are only logged, and each successfully parsed EAS message goes
 * out as a local broadcast with action EAS_MESSAGE and the JSON string in the EAS_JSONSTR extra.
 */
package com.solvolia.cox.tvconnect.middleware.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Emergency Alert Service(EAS) to login and receive EAS Messages from Conductor Server.
 * <p/>
 */
public class EASService extends Service {

    /**
     * Receivers must use these same strings and register with LocalBroadcastManager to get the
     * message.
     */
    private static final String EAS_MESSAGE_ACTION = "EAS_MESSAGE";
    private static final String EAS_MESSAGE_JSON_STR = "EAS_JSONSTR";

    private EASConductorProxy conductor;

    private String TAG = "EASService: ";


    @Override
    public void onCreate() {
        // The proxy reads the EAS config in its constructor, so config changes after this point
        // are not seen until the service is created again.
        conductor = new EASConductorProxy(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Starting EAS Service in Middleware.");
        if (intent != null) {
            String token = intent.getStringExtra("SATOKEN");
            if (token != null && !token.isEmpty()) { //activate login only if a valid token is provided
                conductor.login(token);
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the login repeats with the same token.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven by start and stop.
        return null;
    }

    @Override
    public void onDestroy() {
        if (conductor != null) {
            conductor.logout();
            conductor = null;
        }
        Log.i(TAG, "Shutting Down EAS Service");
        super.onDestroy();
    }

    /**
     * Method for receiving callbacks from EASConductorProxy
     *
     * @param pEvent - Holder of values sent from EASConductorProxy
     */
    void onEAS(EASEvent pEvent) {
        switch (pEvent.getAction()) {

            case EASEvent.EAS_SERVER_LOGIN:
                if (pEvent.getStatus() == EASEvent.STATUS_SUCCESS) {
                    Log.d(TAG, "Successfully logged into Conductor Server");
                } else {
                    Log.d(TAG, "Login to Conductor Server Failed. Retry may activated if configuration is valid");
                }
                break;

            case EASEvent.EAS_SERVER_LOGOUT:
                if (pEvent.getStatus() == EASEvent.STATUS_SUCCESS) {
                    Log.d(TAG, "Successfully logged out from Conductor Server");
                } else {
                    Log.d(TAG, "Logout or UnSubscribe to Conductor Server Failed.");
                }
                break;

            case EASEvent.EAS_MESSAGE_RECEIVED:
                if (pEvent.getStatus() == EASEvent.STATUS_SUCCESS) {
                    Log.d(TAG, "EAS Message Received and Successfully Parsed for JSON");
                    Intent eas = new Intent();
                    eas.setAction(EAS_MESSAGE_ACTION);
                    eas.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    // For a successful message event, the data is the JSON string built by the
                    // proxy.
                    eas.putExtra(EAS_MESSAGE_JSON_STR, (String) pEvent.getData());
                    Log.d(TAG, "Broadcasting the EAS Message Received.");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(eas);
                } else {
                    Log.d(TAG, "EAS Message Received but Parsing Failed");
                }
                break;
        }
    }
}
