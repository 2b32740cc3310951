/*
 * Runs the launch screen: when a network is present it sets up the shared middleware, works out
 * the screen size and records reminder launch data, then drives the startup sequence through the
 * middleware callbacks. Setup success leads to automatic login, and a login result leads to
 * handleUserDisplayedInfo, which walks through EULA, privacy and the parental-control pop-up
 * before gotToMainView or displayLogin. One errorDialog field plus the loginSuccessful,
 * gotoMainScreen and gotoLoginScreen flags decide where dismissing an alert leads. onResume
 * registers the connectivity receiver and onPause unregisters it, so the two must stay paired.
 * Connectivity events either retry DRM binding or start a WiFi state check.
 */
package com.solvolia.cox.tvconnect.Launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solvolia.cox.tvconnect.Login.LoginActivity;
import com.solvolia.cox.tvconnect.MainActivity;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface;
import com.solvolia.cox.tvconnect.middleware.CiscoHttp.WifiStateChangeHandler;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;

import java.util.Map;

/**
 * Receives setup, login, DRM activation and network results from the middleware through the four
 * callback interfaces, so the startup order is driven by those callbacks rather than by a linear
 * method.
 */
public class LaunchActivity extends Activity implements CTVCMiddlewareInterface.CTVCMiddlewareSetupInterface, CTVCMiddlewareInterface.CTVCMiddlewareLoginInterface, CTVCMiddlewareInterface.CTVCMiddlewarDrmInterface, CTVCMiddlewareInterface.CTVCMiddlewareNetworkInterface {
    private static final String TAG = "LaunchActivity";
    /**
     * Request codes for the EULA and privacy screens; onActivityResult never compares them and
     * checks only the result code, so both screens share one return path.
     */
    private int EULA_RESPONSE = 1;
    private int PRIVACY_RESPONSE = 2;
    /**
     * Set by loginFinishedCallback and later read by the parental pop-up and its fallback to
     * choose between the main view and the login screen.
     */
    private boolean loginSuccessful = false;
    private boolean showServerTimeError = true;
    /**
     * Deferred-navigation flags read by the error dialog's dismiss listener; displayLogin sets
     * gotoLoginScreen instead of navigating while an error dialog is on screen.
     */
    private boolean gotoMainScreen = false;
    private boolean gotoLoginScreen = false;
    /**
     * Tracks the alert currently shown by showAlertForError, displayUpgradeAlert or
     * displayRedirectAlert so a newer alert can cancel it; the server-time and parental dialogs
     * use local variables of the same name and are not tracked here.
     */
    private AlertDialog errorDialog;
    private CTVCMiddleware middleware;

    private SharedPreferences settings;

    private VGDrmController vgcDrmController;
    /**
     * Passed to the middleware on both bind and unbind, so the same instance must be used for
     * both; its callbacks only log.
     */
    private ServiceConnection servConn;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i("state", "onCreate - launch");

        super.onCreate(savedInstanceState);

        // Picks the layout from the current orientation; onConfigurationChanged repeats this so
        // the matching layout is set whenever the activity is notified of an orientation change.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.launchview_lanscape);
        } else {
            setContentView(R.layout.launchview);
        }

        // Writes false to the reload-configuration preference during launch; onPause writes true
        // when the activity leaves the foreground.
        setConfigReloadProperty(false);

        servConn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "Service Connected");

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "Service Disconnected");

            }
        };

        // Private preferences file shared with handleUserDisplayedInfo, the dialog handlers and
        // setConfigReloadProperty, which each open it again by the same name.
        settings = getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);

        vgcDrmController = VGDrmFactory.getInstance().getVGDrmController();


        Log.i(TAG, "INIT MIDDLEWARE");
        middleware = CTVCMiddleware.getInstance();
        Context context = this.getApplicationContext();
        middleware.setContext(context);

        // Setup middleware if there is network present
        if (isNetworkAvailable() == true) {
            middleware.initMiddleware(context);
            middleware.setupMiddlware(LaunchActivity.this);

            detectDeviceSize();
            // Any extras bundle at all is treated as a reminder launch; if the channelSourceId key
            // is absent, getLong yields 0 and that is stored as the channel.
            Bundle launchBundle = getIntent().getExtras();
            if (launchBundle != null) {
                long ChannelSourceId = launchBundle.getLong("channelSourceId");
                middleware.launchedFromReminder = true;
                middleware.reminderChannelSourceId = ChannelSourceId;
            } else
                middleware.launchedFromReminder = false;
        }

        // Lock phones to portrait orientation
        if (middleware.getCurrentDeviceSize() == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_3_9InchesOrSmaller || 
        		middleware.getCurrentDeviceSize() == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_4_to_6_8Inches) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newconfig) {

        Log.i("state", "onConfigurationChanged - launch");
        super.onConfigurationChanged(newconfig);

        if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.launchview_lanscape);
        } else if (newconfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.launchview);
        }
    }

    @Override
    public void setupFinishedCallback(boolean autlogin, NDSError error) {
        if (autlogin) {
            middleware.login(null, null, null, this, true);
        } else {
            // WiFi not detected gives an alert whose dismissal finishes the activity.
            if (error.getErrorCode() == NDSErrorCode.NDSErrCoxWiFiNotDetected.getNumVal()) {
                showAlertForError(error, true, false);
            } else if (error.getErrorCode() == NDSErrorCode.NDSErrCoxAppVersionNotSupported.getNumVal()) {
                // An unsupported app version shows the upgrade alert, using the configured
                // updateVersionURL; a missing or empty value, e.g. null becoming a null string,
                // falls back to the fixed store page address.
                Object appUpdateUrlObj = middleware.getPrefConfigProperty("updateVersionURL");
                String appUpdateUrl = appUpdateUrlObj != null ? appUpdateUrlObj.toString() : null;
                if (appUpdateUrl == null || appUpdateUrl.length() == 0) {
                    appUpdateUrl = "https://play.google.com/store/apps/details?id=com.solvolia.cox.tvconnect&hl=en";
                }
                displayUpgradeAlert(error, appUpdateUrl);
            } else if (error.getErrorCode() == NDSErrorCode.NDSErrCoxBSSOALoginServerConnectionFailure.getNumVal()) {

                // The BSSOA server-connection failure does not exit: with both flags false,
                // dismissing the alert resumes the EULA, privacy and parental chain.
                showAlertForError(error, false, false);
            } else {
                // Every other setup error is replaced with a fixed message and ends the activity
                // on dismissal.
                NDSError error2 = new NDSError(null, "Sorry, Brightline Player is currently not available.", "Error");
                showAlertForError(error2, true, false);
            }
        }
    }

    @Override
    public void loginFinishedCallback(boolean succesful, NDSError error) {
        // Detaches this activity as the login listener before acting on the result, and stores the
        // outcome for the parental pop-up.
        middleware.removeLoginCallback();
        this.loginSuccessful = succesful;
        if (succesful) {
            Log.d(TAG, "Loging was successful");
            // If user is in home and entitled to iAO, attempt to activate DRM
            if (CTVCMiddleware.getInstance().getInHome() && CTVCMiddleware.getInstance().getCurrentUser().getiAOEntitlement()) {
                activateDRM();
            }
            handleUserDisplayedInfo();
        } else {
            Log.d(TAG, "Login was unsucessful. Either close the app or log out");
            // A null error cannot be classified, so the generic error is shown and the activity
            // exits on dismissal.
            if (error == null) {
                Log.d(TAG, "Login was unsuccessful due to an unknown reason. NDSError is null");
                showAlertForError(new NDSError(NDSErrorCode.NDSErrCoxGenericError), true, false);
            } else if (error.getErrorCode() == NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure.getNumVal()) {
                Log.d(TAG, "Error code NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure. Going to quit the app");
                showAlertForError(error, true, false);
            } else if (error.getErrorCode() == NDSErrorCode.NDSErrCoxBSSOALoginServerConnectionFailure.getNumVal()) {
                Log.d(TAG, "Error code NDSErrorCode.NDSErrCoxBSSOALoginServerConnectionFailure");
                showAlertForError(error, false, false);

            } else if (error.getErrorCode() == NDSErrorCode.NDSErrExpiredSAToken.getNumVal() || error.getErrorCode() == NDSErrorCode.NDSErrorSATokenNotStored.getNumVal()
                    || error.getErrorCode() == NDSErrorCode.NDSErrorUSernameNotStored.getNumVal()) {
                Log.d(TAG, "Error code : " + error.getErrorCode() + ". Going to log out of the app");
                handleUserDisplayedInfo();
            } else {
                Log.d(TAG, "Login was unsuccessful due to NDSError with code: " + error.getErrorCode());
                showAlertForError(error, true, false);
            }
        }

    }

    /**
     * Handles displaying the EULA and Privacy items, and display the parential controls pop-up, if necessary.
     */

    private void handleUserDisplayedInfo() {
        // Callbacks can arrive after finish() has been called, so nothing is started on a
        // finishing activity.
        if (!isFinishing()) {
            SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), 0);

            // Both flags default to true, so a first run shows the EULA first, then privacy, then
            // the parental pop-up. Each screen returns through onActivityResult, which calls this
            // method again, so the chain advances only when these stored flags change between
            // calls.
            boolean showEula = settings.getBoolean(getString(R.string.showeula), true);
            boolean showPrivacy = settings.getBoolean(getString(R.string.showprivacy), true);

            if (showEula) {
                displayEula();
            } else if (showPrivacy) {
                displayPrivacy();
            } else {
                displayParentalPopUp();
            }
        }

    }

    private void displayLogin() {
        // Going to Login Screen
        if (errorDialog != null && errorDialog.isShowing()) {
            gotoLoginScreen = true;
        } else {
            Intent myIntent = new Intent(this, LoginActivity.class);
            startActivity(myIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_FIRST_USER is handled; any other result, such as RESULT_CANCELED, leaves the
        // launch screen in place. A true success extra continues the chain, and false ends the
        // activity.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            boolean success = data.getBooleanExtra("success", false);
            if (success) {
                handleUserDisplayedInfo();
            } else {
                finish();
            }
        }

    }

    private void displayEula() {

        Intent myIntent = new Intent(this, EulaActivity.class);
        startActivityForResult(myIntent, EULA_RESPONSE);

    }

    private void displayPrivacy() {

        Intent myIntent = new Intent(this, PrivacyActivity.class);
        startActivityForResult(myIntent, PRIVACY_RESPONSE);
    }

    /**
     * Shown by gotToMainView when the server time check fails; pressing OK continues to the main
     * screen or the X1 redirect without checking the time again.
     */
    private void displayServerTimePopUp() {
        NDSError error = new NDSError(NDSErrorCode.NDSErrClientServerTimeMismatch);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Warning");
        alertDialogBuilder.setMessage(error.getMessage());
        alertDialogBuilder.setPositiveButton("OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
                Editor editor = settings.edit();
                editor.apply();
                showServerTimeError = false;
                Intent myIntent = new Intent(LaunchActivity.this, MainActivity.class);
                myIntent.putExtra("fromStart", true);
                // True means the redirect alert was shown, in which case the main activity is not
                // started and this activity stays open beneath that alert.
                Boolean displayRedirectSuccess = false;
                String redirectX1 = CTVCMiddleware.getInstance().getRedirectX1();
                if ("true".equals(redirectX1)) {
                    displayRedirectSuccess = displayX1Alert();
                }
                if (!displayRedirectSuccess) {
                    startActivity(myIntent);
                    finish();
                }
            }
        });

        AlertDialog errorDialog = alertDialogBuilder.create();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    /**
     * The pop-up text comes from the NoPCVerbiage config entry; if reading it throws for any
     * reason, including a missing entry, the dialog is skipped and the user is sent on directly.
     */
    private void displayParentalPopUp() {
        String message = null;

        try {
            message = CTVCMiddleware.getInstance().getPrefConfigProperty("NoPCVerbiage").toString();
            Log.i(TAG, "Message: " + message);
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while trying to fetch NoPCVerbiage Message from the config. ", e);

            // If the login was successful, then proceed to the main view
            // Otherwise, log out and display Login
            if (loginSuccessful) {
                // Without a pop-up the same routing as the OK button applies, except that a failed
                // login first logs out before the login screen is shown.
                gotToMainView();
            } else {
                if (middleware != null) {
                    middleware.logout();
                }
                displayLogin();
            }
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(message);


        alertDialogBuilder.setPositiveButton("OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
                Editor editor = settings.edit();
                editor.apply();

                Log.d(TAG, "User accepted the parental control alert. Either going to Guide or Login screen depending on whether user has already logged in previously");

                // loginSuccessful decides the destination: main view after a successful login,
                // otherwise the login screen.
                if (loginSuccessful) {
                    gotToMainView();
                } else {
                    displayLogin();
                }

            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close the dialog and exit the app
                dialog.dismiss();
                Log.d(TAG, "User did not accept Parental control alert. Going to exit the app");
                // Cancelling the parental pop-up ends the activity.
                finish();
            }
        });

        AlertDialog errorDialog = alertDialogBuilder.create();
        // Touches outside the dialog are ignored, so only the buttons lead on.
        errorDialog.setCanceledOnTouchOutside(false);
        Log.d(TAG, "Showing parental pop up dialog");
        errorDialog.show();
    }

    private void gotToMainView() {
        // The main screen is opened only when the middleware's server time check passes; otherwise
        // the warning pop-up is shown and its OK button continues.
        if (middleware.checkServerTime()) {

            Intent myIntent = new Intent(this, MainActivity.class);
            myIntent.putExtra("fromStart", true);
            Boolean displayRedirectSuccess = false;
            String redirectX1 = CTVCMiddleware.getInstance().getRedirectX1();
            // The redirect flag is a string compared with "true"; calling equals on the literal
            // also covers a null value.
            if ("true".equals(redirectX1)) {
                displayRedirectSuccess = displayX1Alert();
            }
            if (!displayRedirectSuccess) {
                startActivity(myIntent);
                finish();
            }

        } else {
            displayServerTimePopUp();
        }
    }

    private void activateDRM() {
        if (vgcDrmController.isConnectionRequired()) {
            Log.d(TAG, "Device has not network connection");
            NDSError vgcNDSError = new NDSError(null, "It appears that there is no network connection. Please check your settings", "Network Error");
            showAlertForError(vgcNDSError, true, false);
        }

        // An already activated device needs nothing more; otherwise the middleware activates it
        // and reports through drmActivationCallaback.
        if (vgcDrmController.isDeviceActivated()) {
            Log.d(TAG, "DRM Already Activated... Proceding with login");
        } else {
            Log.d(TAG, "Activating the DRM");
            middleware.activateDrm(vgcDrmController, LaunchActivity.this);
        }
    }


    private void bindDRM() {
        // Called from the connectivity receiver when a connection is present and from
        // networkChangeCallback; the bind status itself arrives later through bindStatusReceiver,
        // and the boolean here is only logged.
        if (middleware.bindDrmToActvity(vgcDrmController, LaunchActivity.this, servConn, bindStatusReceiver) == false) {

            Log.d(TAG, "DRM bindVGDrmService failed to bind");

        } else {
            Log.d(TAG, "DRM bindVGDrmService successs with activity: " + LoginActivity.class.getName());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listen for connectivity changes while in the foreground

        Log.d(TAG, "Resuming Launch Activity");
        Log.i("state", "onResume - launch");

        // Registered on every resume and unregistered in onPause, so each registration is matched
        // within one foreground period.
        registerReceiver(connectChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "Unbinding DRM service");
        Log.i("state", "onPause - launch");

        // Leaving the foreground unbinds DRM with the same connection and receiver used to bind,
        // and cancels any login still in progress.
        middleware.unbindDrmFromActivity(vgcDrmController, LaunchActivity.this, servConn, bindStatusReceiver);
        middleware.cancelLogin();

        unregisterReceiver(connectChangeReceiver);
        // Sets the reload-configuration preference to true, reversing the false written in
        // onCreate.
        setConfigReloadProperty(true);
    }

    /**
     * Handles DRM service notifications: other actions are ignored, and an initial sticky
     * broadcast is removed so a stale status is not delivered again.
     */
    BroadcastReceiver bindStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "bindStatusReceiver onReceive: " + intent.getAction());
            if (!intent.getAction().equals("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION")) {
                Log.d(TAG, "bindStatusReceiver onReceive: Non DRM intent. Ignoring...");
                return;
            }
            if (isInitialStickyBroadcast()) {
                Log.d(TAG, "bindStatusReceiver onReceive: Initial Sticky Brodcast!!!. Removing stickyBroadcast");
                context.removeStickyBroadcast(intent);
            }
            if (intent.getCategories().contains("com.solvolia.vgdrm.category.VGDRM_CATEGORY_SERVICE_BINDING")) {
                // A missing serviceInitStatus extra defaults to 1, which counts as a failure; only
                // 0 means the service is ready, and any other value shows the DRM-not-initialized
                // alert and exits on dismissal.
                int bindStatus = intent.getIntExtra("serviceInitStatus", 1);

                if (bindStatus == 0) {
                    // Ready for use
                    Log.d(TAG, "bindStatusReceiver onReceive: Binding Successful");
                } else {
                    // Not ready for use
                    Log.d(TAG, "bindStatusReceiver onReceive: Binding Failed");
                    showAlertForError(new NDSError(NDSErrorCode.DRMNotInitialized), true, false);
                }
            }
        }
    };

    @Override
    public void drmActivationCallaback(boolean succesful, NDSError error) {
        // Success is only logged; failure shows a fixed message rather than the error's own text,
        // and a null error falls back to the unknown DRM error. Both failure alerts end the
        // activity on dismissal.
        if (succesful) {
            Log.d(TAG, "DRM Activation Successful");
        } else if (!succesful) {
            if (error != null) {
                Log.d(TAG, "DRM Activation Failed with error: " + error.getErrorCode());
                NDSError vgcNDSError = new NDSError(NDSErrorCode.DRMNotActivated, "Brightline Player is not currently available. Please try again. " + "If the issue persists, please contact Customer Care Support at 1-800-555-0100. Reference error code 163",
                        "Error");
                showAlertForError(vgcNDSError, true, false);

            } else {
                Log.d(TAG, "DRM Activation Failed with error: ");
                showAlertForError(new NDSError(NDSErrorCode.DRMUnknownError), true, false);
            }
        }
    }

    /**
     * Handles connectivity broadcasts: losing the connection or failing over starts a WiFi state
     * check with this activity as its listener, while any other connectivity change retries DRM
     * binding.
     */
    private BroadcastReceiver connectChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Connection State Changed");

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                boolean mIsFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

                if (noConnectivity || mIsFailover) {
                    WifiStateChangeHandler wifiStateCheck = new WifiStateChangeHandler(getApplicationContext(), LaunchActivity.this);
                    wifiStateCheck.execute();
                } else {
                    bindDRM();
                }
            }
        }
    };


    /**
     * Converts pixels to inches using the per-axis dpi and takes the diagonal. For example, 1080 x
     * 1920 pixels at 440 dpi gives 2.45 x 4.36 inches and a diagonal of about 5.0, which lands in
     * the 4 to 6.8 inch bucket.
     */
    public void detectDeviceSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;

        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);

        Log.i(TAG, "Diagonal Screen Size: " + diagonalInches);
        // Buckets are half-open, so 6.9 falls in the 7 inch bucket and exactly 10.0 falls in the
        // largest bucket.
        if (diagonalInches < 4.0) {
            middleware.setCurrentDeviceSize(CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_3_9InchesOrSmaller);
        } else if (diagonalInches >= 4.0 && diagonalInches < 6.9) {
            middleware.setCurrentDeviceSize(CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_4_to_6_8Inches);
        } else if (diagonalInches >= 6.9 && diagonalInches < 8.0) {
            middleware.setCurrentDeviceSize(CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_7Inches);
        } else if (diagonalInches >= 8.0 && diagonalInches < 10.0) {
            middleware.setCurrentDeviceSize(CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_8_9Inches);
        } else {
            middleware.setCurrentDeviceSize(CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_10InchesOrLarger);
        }
    }

    /**
     * With displayLogin set no dialog appears: the user is logged out and the login screen is
     * shown. Otherwise one dismissible alert is built whose dismissal decides the next step.
     */
    private void showAlertForError(final NDSError error, final boolean exit, boolean displayLogin) {

        if (displayLogin) {
            if (middleware != null) {
                middleware.logout();
            }
            displayLogin();
        } else {

            // Clearing the old dialog's listener before cancelling it matters because cancelling
            // also dismisses, which would otherwise run that dialog's navigation.
            if ((errorDialog != null) && errorDialog.isShowing()) {
                Log.i(TAG, "Removing the duplicate alerts");
                errorDialog.setOnDismissListener(null);
                errorDialog.cancel();
                errorDialog = null;
            }

            String title;
            // A null or empty title becomes "Error", and a null or empty message is taken from the
            // generic error code.
            if ((error.getTitle() == null || error.getTitle().isEmpty())) {
                title = "Error";
            } else {
                title = error.getTitle();
            }

            String message;
            if (error.getMessage() == null || error.getMessage().isEmpty()) {
                NDSError newError = new NDSError(NDSErrorCode.NDSErrCoxGenericError);
                message = newError.getMessage();
            } else {
                message = error.getMessage();
            }


            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(message);

            alertDialogBuilder.setPositiveButton("OK", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            errorDialog = alertDialogBuilder.create();

            // On dismissal, exit wins; otherwise the deferred main-screen flag is checked before
            // the login flag, and each is cleared before navigating. With no flag set, the
            // user-info chain resumes.
            errorDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (exit) {
                        finish();
                    } else if (gotoMainScreen) {
                        gotoMainScreen = false;
                        gotToMainView();
                    } else if (gotoLoginScreen) {
                        gotoLoginScreen = false;
                        displayLogin();
                    } else {
                    	handleUserDisplayedInfo();
                    }
                }
            });
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
        }
    }

    private void displayUpgradeAlert(NDSError error, final String updateUrl) {

        // The upgrade alert replaces any error dialog, after clearing that dialog's listener.
        // Both of its buttons end this activity or leave the app.
        if ((errorDialog != null) && errorDialog.isShowing()) {
            Log.i(TAG, "Removing the duplicate alerts");
            errorDialog.setOnDismissListener(null);
            errorDialog.cancel();
            errorDialog = null;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                finish();
            }
        };

        alertDialogBuilder.setTitle(error.getTitle());
        alertDialogBuilder.setMessage(error.getMessage());
        alertDialogBuilder.setPositiveButton("Upgrade Now", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The system picks a handler for the update address. This button only dismisses
                // the dialog, which has no dismiss listener, so the activity remains underneath;
                // only Close finishes it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updateUrl));
                LaunchActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Close", listener);

        errorDialog = alertDialogBuilder.create();
        errorDialog.show();
    }

    /**
     * Any active network counts as available here; the connection state of that network is not
     * checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public void networkChangeCallback(boolean networkChanged, NDSError error) {
        // True reports lost connectivity with an alert that exits on dismissal; false retries DRM
        // binding.
        if (networkChanged) {
            NDSError vgcNDSError = new NDSError(null, "It appears that there is no network connection. Please check your settings", "Network Error");
            showAlertForError(vgcNDSError, true, false);
        } else {
            //Trying binding
            bindDRM();
        }
    }

    private void setConfigReloadProperty(boolean reload) {
        SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
        // Writes under the same preferences file as the rest of this class; apply() saves
        // asynchronously.
        settings.edit().putBoolean(getString(R.string.reloadConfigurations), reload).apply();
    }

    private static boolean isAppInstalled(String packageName, PackageManager pm) {
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the next line means it was found.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void displayRedirectAlert(final NDSError error, final String redirectURL, final String appId) {

        // The previous dialog is cancelled without clearing its dismiss listener, so an alert from
        // showAlertForError replaced here still runs its navigation step.
        if ((errorDialog != null) && errorDialog.isShowing()) {
            Log.i(TAG, "Removing the duplicate alerts");
            errorDialog.cancel();
            errorDialog = null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(error.getTitle());
        alertDialogBuilder.setMessage(error.getMessage());
        // Whether the app is installed is checked once, when the alert is built, not when the
        // button is pressed.
        final Boolean isX1AppInstalled = isAppInstalled(appId, this.getPackageManager());
        alertDialogBuilder.setPositiveButton("Let's Go", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An installed app is opened through its launch intent; otherwise the redirect
                // address is opened through ACTION_VIEW. Either way this activity stays behind the
                // new screen.
                if (true == isX1AppInstalled) {
                    Intent launchIntent = LaunchActivity.this.getPackageManager().getLaunchIntentForPackage(appId);
                    LaunchActivity.this.startActivity(launchIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(redirectURL));
                    LaunchActivity.this.startActivity(intent);
                }
            }
        });

        errorDialog = alertDialogBuilder.create();
        errorDialog.show();
    }

    private boolean displayX1Alert() {
        // Shows the redirect alert only when the X1 config value is a Map holding non-null
        // downloadLink, redirectBody, redirectTitle and appId values. Returns true only when the
        // alert was shown; for example, a map without appId returns false and the caller opens the
        // main screen instead.
        Boolean isX1ValidInput = false;
        Object x1Map = CTVCMiddleware.getInstance().getPrefConfigProperty("X1");
        if (x1Map != null && true == (x1Map instanceof Map)) {
            Object appRedirectUrlObj = ((Map) x1Map).get("downloadLink");
            Object appRedirectBodyObj = ((Map) x1Map).get("redirectBody");
            Object appRedirectTitleObj = ((Map) x1Map).get("redirectTitle");
            Object appIdObj = ((Map) x1Map).get("appId");

            if (appRedirectUrlObj != null && appRedirectBodyObj != null
                    && appRedirectTitleObj != null
                    && appIdObj != null) {

                String appRedirectUrl = appRedirectUrlObj.toString();
                String appRedirectBody = appRedirectBodyObj.toString();
                String appRedirectTitle = appRedirectTitleObj.toString();
                String appId = appIdObj.toString();

                if (appRedirectUrl != null && appRedirectBody != null
                        && appRedirectTitle != null && appId != null) {
                    isX1ValidInput = true;
                    // Body and title are carried in an NDSError so that displayRedirectAlert can
                    // read them as the dialog's message and title.
                    NDSError simulatedError = new NDSError(NDSErrorCode.DRMUnknownError, appRedirectBody, appRedirectTitle);
                    displayRedirectAlert(simulatedError, appRedirectUrl, appId);
                }
            }
        }

        return isX1ValidInput;
    }

}
