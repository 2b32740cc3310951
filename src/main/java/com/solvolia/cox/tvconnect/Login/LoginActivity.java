/*
 * Runs the sign-in screen: it reads a user ID, password and service type, checks that neither text
 * field is empty, and hands them to the CTVCMiddleware singleton, which reports back through
 * loginFinishedCallback. A successful login binds the DRM service, and bindStatusReceiver then
 * either goes straight to MainActivity or first activates DRM and checks server time through
 * drmActivationCallaback. Failures at any step go through showAlertForError, which keeps one error
 * dialog in the errorDialog field. Form values survive configuration changes through a
 * LoginActivityState object. A reload flag in SharedPreferences, set on every pause, makes the
 * next create or resume reload configuration and refresh the service list.
 */
package com.solvolia.cox.tvconnect.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSImageCache;
import com.solvolia.cox.tvconnect.MainActivity;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;
import com.solvolia.cox.tvconnect.middleware.util.TVCConfiguration;
import com.solvolia.cox.tvconnect.settings.SettingsActivity;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the target for login results, DRM activation results and network-change
 * notices, so the middleware calls back into its own methods.
 */
public class LoginActivity extends Activity implements CTVCMiddlewareInterface.CTVCMiddlewareLoginInterface, CTVCMiddlewareInterface.CTVCMiddlewarDrmInterface, CTVCMiddlewareInterface.CTVCMiddlewareNetworkInterface {
	private static final String TAG = LoginActivity.class.getName();
	private EditText username;
	private EditText password;

	private Spinner spinner;
	private CheckBox remember;
	private Button btnLogin;
	private ProgressBar progressBar;
	private CTVCMiddleware middleware;
	/**
	 * Passed to middleware.login; it is this activity, so the result arrives in
	 * loginFinishedCallback.
	 */
	private CTVCMiddlewareInterface.CTVCMiddlewareLoginInterface loginInterfaceCallback=this;
	private VGDrmController vgcDrmController;
	/**
	 * Set only when a bind-status broadcast reports success; onPause unbinds the DRM service only
	 * while it is true.
	 */
	private boolean drmBinded=false;
	private ServiceConnection servConn;
	/**
	 * Null until the help link is first tapped; each tap builds a new dialog, and onPause
	 * dismisses whichever one is stored here.
	 */
	AlertDialog helpDialog=null;
	/**
	 * Shared by showAlertForError and displayRedirectAlert; either one cancels a dialog still
	 * showing here before storing its own, so those two kinds of alert do not stack.
	 */
	private AlertDialog errorDialog;
	/**
	 * Holds form values across a configuration change, plus the login-in-progress flag that
	 * restoreState uses to relock the form.
	 */
	private LoginActivityState loginActivityState=new LoginActivityState();
	/**
	 * Last spinner position acted on; the item listener compares against it, so a selection event
	 * for the position already in use does not reload configuration.
	 */
	private int selectedItemIndex=-1;
	private ArrayAdapter<String>serviceAdapter;
	/**
	 * Registered and unregistered through the middleware's DRM bind and unbind calls; it continues
	 * the login flow once binding reports a status.
	 */
	BroadcastReceiver bindStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "bindStatusReceiver onReceive: " + intent.getAction());
			if(!intent.getAction().equals("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION")) {
				Log.d(TAG, "bindStatusReceiver onReceive: Non DRM intent. Ignoring...");
				return;
			}
			// Removing the sticky broadcast stops the same bind status being delivered again to a
			// later registration.
			if(isInitialStickyBroadcast()) {
				Log.d(TAG, "bindStatusReceiver onReceive: Initial Sticky Brodcast!!!. Removing stickyBroadcast");
				context.removeStickyBroadcast(intent);
			}
			if(intent.getCategories().contains("com.solvolia.vgdrm.category.VGDRM_CATEGORY_SERVICE_BINDING")) {
				// A missing extra defaults to 1, so only an explicit 0 counts as a successful
				// bind.
				int bindStatus = intent.getIntExtra("serviceInitStatus", 1);
				if(bindStatus == 0) {
					Log.d(TAG, "bindStatusReceiver onReceive: Binding Successful");
					drmBinded=true;
					// DRM activation runs only when the user is in home and has the iAO
					// entitlement; otherwise login goes straight to the main view.
					if(CTVCMiddleware.getInstance().getInHome() && CTVCMiddleware.getInstance().getCurrentUser().getiAOEntitlement()) {
						activateDRM();
					} else {
					    gotToMainView();
					}
				} else {
					Log.d(TAG, "bindStatusReceiver onReceive: Binding Failed");
					// close is true here, so pressing OK also finishes this activity.
					showAlertForError(new NDSError(NDSErrorCode.DRMNotInitialized),true);
				}
			}
		}
	};
	/**
	 * Only logs; it is registered in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver connectChangeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            Log.d(TAG, "Connection State Changed");
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG,"onConfigurationChanged");
		Log.i("state", "onConfigurationChanged - login");
        saveState();
        initLayout();
        initServiceSpinner();
        restoreState();
    	
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG,"OnCreate");
		Log.i("state", "onCreate - login");
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Shared middleware singleton used for login, configuration, DRM and service-type lookups.
		middleware=CTVCMiddleware.getInstance();
		RelativeLayout view = (RelativeLayout) findViewById(R.layout.login);
		int orientation = getResources().getConfiguration().orientation;
		if (view != null) {
		    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    	view.setBackgroundResource(R.drawable.cox_bg);
		    } else {
		    	view.setBackgroundResource(R.drawable.cox_bg_portrait);
		    }
	  	}
		// Only logs connect and disconnect; it is handed to the middleware's DRM bind and unbind
		// calls.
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


		vgcDrmController =VGDrmFactory.getInstance().getVGDrmController();



		// Views must exist before any configuration reload, because a reload error calls
		// showAlertForError, which touches btnLogin and the progress bar.
		initLayout();

		// The flag is set on every pause. Clearing it here means the onResume that follows this
		// create does not reload a second time.
		if(isConfigReloadRequired()) {
            reloadConfigurations();
		    setConfigReloadProperty(false);
		}

        // Built after the reload so the spinner lists service types from the fresh configuration.
        initServiceSpinner();

		// Devices up to 6.8 inches are locked to portrait.
		if (middleware.getCurrentDeviceSize() == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_3_9InchesOrSmaller ||
				middleware.getCurrentDeviceSize() == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_4_to_6_8Inches) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}




	/**
	 * Inflates the layout and rebinds every view field and listener, so it must be rerun whenever
	 * setContentView replaces the views, as onConfigurationChanged does.
	 */
	private void initLayout() {
		Log.d(TAG, "initLayout");
		setContentView(R.layout.login);
		RelativeLayout view = (RelativeLayout) findViewById(R.id.loginbox);
		int orientation = getResources().getConfiguration().orientation;
		if (view != null) {
		    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    	view.setBackgroundResource(R.drawable.cox_bg);
		    } else {
		    	view.setBackgroundResource(R.drawable.cox_bg_portrait);
		    }
	  	}

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		btnLogin = (Button) findViewById(R.id.submitButton);
		progressBar = (ProgressBar) findViewById(R.id.progressBarLogin);
		spinner = (Spinner) findViewById(R.id.serviceTypeSpinner);

		SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
		remember = (CheckBox) findViewById(R.id.rememberUsername);
		// The rememberUser flag is written by loginFinishedCallback; when set, the user ID field
		// is prefilled from the stored username.
		if (settings.getBoolean("rememberUser", false)) {
			remember.setChecked(true);
			username.setText(settings.getString(getString(R.string.username), ""));
		} else {
			remember.setChecked(false);
		}

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			    // The soft keyboard is hidden before the form is locked for the login attempt.
			    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
			    handleLogin();
			}
		});

		TextView loginHelp = (TextView) findViewById(R.id.needLoginHelp);
		loginHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                // set title
                alertDialogBuilder.setTitle(R.string.needLoginHelpTitle);
                alertDialogBuilder.setPositiveButton("OK", null);
				// helpDialog is assigned before setNeedHelpDialogMessage runs, because that method
				// sets the view on this field.
				helpDialog=alertDialogBuilder.create();
				setNeedHelpDialogMessage();
				helpDialog.show();
			}
		});

		TextView privacyHelp =(TextView) findViewById(R.id.privacyHelp);
		privacyHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showPrivacyView();
			}
		});

	}

	private void setNeedHelpDialogMessage() {
		// The help text is looked up for the selected service type, keyed by the number of the
		// NDSNeedLoginHelpMessage code; a null or empty result falls back to the string resource.
		String message = (String)middleware.getErrorMsgConfigProperty((String)spinner.getSelectedItem(),Integer.toString(NDSErrorCode.NDSNeedLoginHelpMessage.getNumVal()));
        if (message==null || message.isEmpty()) {
           message = getString(R.string.needLoginHelpMsg);
        }

		TextView textView = new TextView(LoginActivity.this);
        // Only web addresses in the message become tappable.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setPadding(24, 10, 20, 10);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(18);
        textView.setText(message);

	    helpDialog.setView(textView);
	}
	/**
	 * Locks every input and swaps the button for the spinner while a request is pending;
	 * hideProgressBar undoes each of these changes.
	 */
	private void showProgressBar() {
		btnLogin.setVisibility(View.INVISIBLE);
		btnLogin.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		username.setEnabled(false);
		password.setEnabled(false);
		remember.setEnabled(false);
		spinner.setEnabled(false);
	}

	private void hideProgressBar() {
		progressBar.setVisibility(View.INVISIBLE);
		btnLogin.setVisibility(View.VISIBLE);
		btnLogin.setEnabled(true);
		username.setEnabled(true);
		password.setEnabled(true);
		remember.setEnabled(true);
		spinner.setEnabled(true);
	}	
	/**
	 * The result does not return from this method: middleware.login reports through
	 * loginInterfaceCallback, which is loginFinishedCallback here.
	 */
	private void handleLogin() {
        String user = username.getText().toString();
		String pwd = password.getText().toString();

		// An empty user ID stops here with its own dialog; the password is checked only after the
		// user ID passes.
		if (user == null || user.isEmpty() || user.length() < 1) {

			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.setTitle("Login Error");
			alertDialog.setMessage("User ID is empty");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
			return;
		}

		if (pwd == null || pwd.isEmpty() || pwd.length() < 1) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.setTitle("Login Error");
			alertDialog.setMessage("Password is empty");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
			return;
		}
		showProgressBar();
		// Recorded so that a configuration change during the request can relock the form in
		// restoreState.
		loginActivityState.setLoginProgress(true);
		middleware.login((String)spinner.getSelectedItem(), user,pwd, loginInterfaceCallback,false);

	}


	@Override
	public void loginFinishedCallback(boolean succesful, NDSError error) {
		loginActivityState.setLoginProgress(false);
		// The callback is removed before the result is handled.
		middleware.removeLoginCallback();
		if (succesful) {
			SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);

		    SharedPreferences.Editor editor = settings.edit();
		    if (remember.isChecked()) {
		    	editor.putBoolean("rememberUser", true);
		    } else {
		    	editor.putBoolean("rememberUser", false);
		    }
			editor.apply();
			bindDRM();
			
		} else {
			Log.d(TAG, "Got result from Login Service " + error.getErrorCode());
			hideProgressBar();
			showAlertForError(error, false);
		}
	}

	/**
	 * Records the chosen service so initServiceSpinner selects it on the next launch. When the X1
	 * redirect flag is "true" and displayX1Alert shows its alert, the activity stays here instead
	 * of opening MainActivity.
	 */
	private void gotToMainView() {
		middleware.setLastLoggedService((String)spinner.getSelectedItem());
		Intent myIntent = new Intent(this, MainActivity.class);
		myIntent.putExtra("fromStart", true);
		Boolean displayRedirectSuccess = false;
		String redirectX1=CTVCMiddleware.getInstance().getRedirectX1();
		if("true".equals(redirectX1)) {
			displayRedirectSuccess = displayX1Alert();
		}
		if(!displayRedirectSuccess) {
		   startActivity(myIntent);
		   finish();
		}
		hideProgressBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "Activity Resuming.");
        Log.i("state", "onResume - login");

		registerReceiver(connectChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if(isConfigReloadRequired()) {
            reloadConfigurations();
            updateServiceSpinner();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "Activity Paused.");
		Log.d(TAG, "Unbinding DRM service");
		Log.i("state", "onPause - login");
		if(drmBinded) {
			middleware.unbindDrmFromActivity(vgcDrmController,this,servConn,bindStatusReceiver);
		}
		if(helpDialog!=null) {
		    helpDialog.dismiss();
		}
		// Any pending login is cancelled on pause, so its callback will not drive UI on a
		// backgrounded activity; the form is given back for a new attempt.
		middleware.cancelLogin();
		loginActivityState.setLoginProgress(false);
		hideProgressBar();

		unregisterReceiver(connectChangeReceiver);
        setConfigReloadProperty(true);


	}

	/**
	 * A false return is only logged; the flow continues only when bindStatusReceiver receives a
	 * status broadcast.
	 */
	private void bindDRM() {
		if (!middleware.bindDrmToActvity(vgcDrmController, this, servConn, bindStatusReceiver)) {
			Log.d(TAG, "DRM bindVGDrmService failed to bind");
		} else {
			Log.d(TAG, "DRM bindVGDrmService successs with activity: " + LoginActivity.class.getName());
		}
	}


	/**
	 * If the device is already activated, login goes straight to the main view; otherwise
	 * middleware.activateDrm reports back through drmActivationCallaback.
	 */
	private void activateDRM() {

		if (vgcDrmController.isConnectionRequired()) {
			Log.d(TAG, "Device has not network connection");
		}

		/* Checking whether drm is already activated or not. If activated go to main view */
		if (vgcDrmController.isDeviceActivated()) {
			Log.d(TAG, "DRM Already Activated... Proceding with login");
			gotToMainView();
		} else {
			Log.d(TAG, "Activating the DRM");
		 	middleware.activateDrm(vgcDrmController, this);
		}


	}

	@Override
	public void drmActivationCallaback(boolean succesful, NDSError error) {
		if (succesful) {
			Log.d(TAG, "DRM Activation Successful");
			if(middleware.checkServerTime())
			{
				Log.d(TAG, "Checking ServerTime true");
			gotToMainView();
			} else {
				Log.d(TAG, "Checking ServerTime false");
				displayServerTimePopUp();
			}
		} else if (!succesful) {
			if(error!=null) {
			Log.d(TAG, "DRM Activation Failed with error: " + error.getErrorCode());
			showAlertForError(error,false);
			} else {
				Log.d(TAG, "DRM Activation Failed with error: ");
				showAlertForError(new NDSError(NDSErrorCode.DRMUnknownError),false);

			}
		}

	}

	/**
	 * Uses a local dialog, not the errorDialog field, so showAlertForError does not cancel it.
	 * Pressing OK stores shownoPCVerbiage as false and then continues to the main view.
	 */
	private void displayServerTimePopUp(){

		NDSError error = new NDSError(NDSErrorCode.NDSErrClientServerTimeMismatch);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
		alertDialogBuilder.setTitle("Warning");
		alertDialogBuilder.setMessage(error.getMessage());
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();

			    editor.putBoolean("shownoPCVerbiage", false);

				editor.apply();
				dialog.dismiss();
				gotToMainView();
			}
		});
		AlertDialog errorDialog = alertDialogBuilder.create();
		errorDialog.show();
	}

	/**
	 * Titles and messages that are null or empty fall back to "Error" and the generic error's
	 * message. When close is true, pressing OK also finishes the activity.
	 */
	private void showAlertForError(NDSError error, final boolean close) {
		btnLogin.setEnabled(true);
		if(errorDialog != null && errorDialog.isShowing()) {
			Log.i(TAG, "Removing the duplicate alerts");
			errorDialog.cancel();
			errorDialog = null;
		}

		String title;
		if (error.getTitle() != null && !error.getTitle().isEmpty()) {
			title = error.getTitle();
		} else {
			title = "Error";
		}
		String message;
		if (error.getMessage() != null && !error.getMessage().isEmpty()) {
			message = error.getMessage();
		} else {
			NDSError newError = new NDSError(NDSErrorCode.NDSErrCoxGenericError);
			message = newError.getMessage();
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Every alert dismissed here logs the middleware out, so a failure after a
				// successful login, such as in DRM binding or activation, ends signed out.
				middleware.logout();

				if (close) finish();
			}
		});
		errorDialog = alertDialogBuilder.create();
		// The form is unlocked before the alert appears, so the user can retry once it is
		// dismissed.
		hideProgressBar();
		errorDialog.show();

	}


	/**
	 * If loadPrivacy returns null, the layout's own text in the privacy view is left as it is.
	 */
	private void showPrivacyView() {
		Log.d(TAG,"Show privacy policy");
		final Dialog privacyDialog;
		privacyDialog = new Dialog(LoginActivity.this, R.style.loginDialogBackground);
		privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		privacyDialog.setContentView(R.layout.privacy_webview);
		String privacyTxt = loadPrivacy();
		if (privacyTxt !=null) {
			TextView privacy = (TextView) privacyDialog.findViewById(R.id.privacytextpop);
			privacy.setText(privacyTxt);
		}
		privacyDialog.show();
	}

	/**
	 * Reads an app-private file named by a string resource as UTF-8 and returns null if it is
	 * missing or unreadable. Each line gets a trailing newline, so a file holding "a" then "b"
	 * yields "a\nb\n".
	 */
	private String loadPrivacy() {
		StringBuilder storedString = new StringBuilder();
		try {
			FileInputStream fis  = openFileInput(getString(R.string.privdir));
			InputStreamReader streamReader = new InputStreamReader(fis, "UTF-8");
			BufferedReader textReader = new BufferedReader(streamReader);
			String strLine;
			while ((strLine = textReader.readLine()) != null)  {
				// readLine strips line breaks, so each line is given its break back.
				storedString.append(strLine).append('\n');
			}
			return storedString.toString();
		}
		catch (FileNotFoundException e ) {
			Log.e(TAG,"Failed to load the EULA");
		} catch (IOException e ) {
			Log.e(TAG,"Failed to load the EULA");
		}
		return null;
	}

	@Override
	public void networkChangeCallback(boolean networkChanged, NDSError error) {
		if(networkChanged) {
			showAlertForError(error,true);
		}
	}

	/**
	 * The initial position comes from the index saved before a configuration change if there is
	 * one, otherwise the last logged-in service, otherwise 0. For example, with types
	 * [Residential, Business] and last service "Business", nothing saved gives 1; an unknown last
	 * service gives 0.
	 */
	private void initServiceSpinner() {
	    int savedItemIndex = loginActivityState.getServiceIndex();
        String [] servTypes = middleware.getServiceTypes();
        // The array is copied into an ArrayList because updateServiceSpinner later calls clear and
        // addAll on this adapter, and a fixed-size list from Arrays.asList would throw
        // UnsupportedOperationException.
        ArrayList<String> sTypes= new ArrayList<String>(Arrays.asList(servTypes));
	    serviceAdapter = new ArrayAdapter<String>(this,R.layout.service_type_selected, sTypes);
	    serviceAdapter.setDropDownViewResource(R.layout.service_type_dropdown);
        spinner.setAdapter(serviceAdapter);
        String defType = middleware.getLastLoggedService();
        int defIndex = sTypes.indexOf(defType);

        if(savedItemIndex == -1) {
            if(defIndex==-1) {
                defIndex=0;
            }
        } else {
            defIndex = savedItemIndex;
        }
        // Set before the listener is attached, so the selection event for this same position does
        // not trigger a configuration reload.
        selectedItemIndex = defIndex;
        spinner.setSelection(selectedItemIndex);
        spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (selectedItemIndex != position) {
                    selectedItemIndex = position;
                    String newServType = (String) parent.getItemAtPosition(position);
                    Log.i(TAG, "New Service Type is " + newServType);
                    // Configuration is reloaded for the newly chosen service; a null result means
                    // success, and the business banner is then updated.
                    NDSError error = middleware.reLoadConfig(newServType);
                    if (error == null) {
                        processBusinessLogo();
                    } else {
                        showAlertForError(error, false);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });



        processBusinessLogo();
    }

    /**
     * "Residential", matched case-insensitively, hides the banner. Any other service shows it with
     * the logo from the business configuration's brandingLogoUrl. If the configuration or URL is
     * missing, the banner's visibility is left unchanged.
     */
    private void processBusinessLogo() {

        if ("Residential".equalsIgnoreCase((String) spinner.getSelectedItem())) {
            ((RelativeLayout) findViewById(R.id.businessBanner)).setVisibility(View.INVISIBLE);
        } else {

            TVCConfiguration businessConfig = middleware.getBusinessTvcConfig();
            if (businessConfig == null) {
                Log.e(TAG, "Business config is null.");
            } else {
                String logourl = (String) businessConfig.getPrefProperty("brandingLogoUrl");
                Log.d(TAG, "loadBusinessLogo(): Business Logo URL: " + logourl);
                if (logourl != null && !logourl.isEmpty()) {
                    RelativeLayout banner = (RelativeLayout) findViewById(R.id.businessBanner);
                    banner.setVisibility(View.VISIBLE);
                    ImageView busLogo = (ImageView) findViewById(R.id.businessLogo);
                    NDSImageCache.getInstance(getApplicationContext()).displayImage(logourl, "businessLogo", busLogo, false);
                }
            }
        }
    }

    /**
     * The text, service and remember values are filled only by saveState and read once by
     * restoreState, which then clears them. A serviceIndex of -1 means nothing is saved.
     */
    private class LoginActivityState {
        private String username;
	    private String password;
	    private int serviceIndex=-1;
	    private boolean remember;
	    private boolean loginProgress;

		public String getUsername() {
	        return username;
	    }
	    public void setUsername(String username) {
	        this.username = username;
	    }
	    public String getPassword() {
	        return password;
	    }
	    public void setPassword(String password) {
	        this.password = password;
	    }
	    public int getServiceIndex() {
	        return serviceIndex;
	    }
	    public void setServiceIndex(int service) {
	        this.serviceIndex = service;
	    }
	    public boolean isRemember() {
	        return remember;
	    }
	    public void setRemember(boolean remember) {
	        this.remember = remember;
	    }
        public boolean isLoginProgress() {
            return loginProgress;
        }
        public void setLoginProgress(boolean loginProgress) {
            this.loginProgress = loginProgress;
        }
	}
	/**
	 * Must run before initLayout replaces the views, since it reads the current ones.
	 */
	private void saveState() {
	    Log.d(TAG,"Saving Login Activity State");
	    loginActivityState.setUsername(username.getText().toString());
	    loginActivityState.setPassword(password.getText().toString());
	    loginActivityState.setServiceIndex(spinner.getSelectedItemPosition());
	    loginActivityState.setRemember(remember.isChecked());

	}
	
	private void restoreState() {
	    Log.d(TAG,"Restoring Login Activity State");
	    // Empty saved values are skipped, so the username that initLayout prefilled from
	    // preferences is kept.
	    if(loginActivityState.getUsername()!=null && !loginActivityState.getUsername().isEmpty()) {
	        username.setText(loginActivityState.getUsername());
	    }
	    if(loginActivityState.getPassword()!=null && !loginActivityState.getPassword().isEmpty()) {
	        password.setText(loginActivityState.getPassword());
	    }
	    remember.setChecked(loginActivityState.isRemember());
        // If a login is still pending, the new views are locked again to match.
        if (loginActivityState.isLoginProgress()) {
            showProgressBar();
        }

        // Cleared after use so a later spinner rebuild does not reuse a stale index.
        resetState();
	}
	
	private void resetState() {
	    Log.d(TAG,"Resetting Login Activity State");
	    loginActivityState.setUsername(null);
	    loginActivityState.setPassword(null);
	    loginActivityState.setServiceIndex(-1);
	    loginActivityState.setRemember(false);
        loginActivityState.setLoginProgress(false);
	    
	}

	/**
	 * Keeps the current selection by name when it is still listed, otherwise falls back to
	 * position 0. For example, "Business" in the new list [Residential, Business] stays at 1.
	 * selectedItemIndex is updated first so the listener does not reload configuration for this
	 * move.
	 */
	private void updateServiceSpinner() {
        String [] servTypes = middleware.getServiceTypes();
        List<String> sTypes= Arrays.asList(servTypes);
        String curSelection = (String) spinner.getSelectedItem();
        serviceAdapter.clear();
        serviceAdapter.addAll(servTypes);
        serviceAdapter.notifyDataSetChanged();
        int index = sTypes.indexOf(curSelection);
        if(index==-1) index=0;
        selectedItemIndex = index;
        spinner.setSelection(index);
        processBusinessLogo();
	}

	private boolean isConfigReloadRequired() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return settings.getBoolean(getString(R.string.reloadConfigurations), false);
    }

    /**
     * A login-server connection failure gives an alert that closes the activity when dismissed;
     * other errors leave it open. On success with the X1 redirect flag set to "true", the redirect
     * alert is shown.
     */
    private void reloadConfigurations() {
        NDSError error = middleware.reloadConfig();
        if (error != null) {
            if(error.getErrorCode() == NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure.getNumVal()) {
                showAlertForError(error, true);
            } else {
                showAlertForError(error, false);
            }
        } else {
	        String redirectX1=CTVCMiddleware.getInstance().getRedirectX1();
	        if("true".equals(redirectX1)) {
		       displayX1Alert();
	        }
        }
    }

    private void setConfigReloadProperty(boolean reload) {
	    SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences),Activity.MODE_PRIVATE);
	    // apply writes the preference asynchronously; the in-memory value is visible to the next
	    // read at once.
	    settings.edit().putBoolean(getString(R.string.reloadConfigurations), reload).apply();
    }

    /***
     * Display the Redirect Alert
     * @param error
     *     Error to be shown
     * @param redirectURL
     *     App store URL
     * @param appId
     *     App Unique Identifier
     */
    private void displayRedirectAlert(NDSError error, final String redirectURL, final String appId){
	    // Shares the errorDialog slot with showAlertForError, so a showing error alert is
	    // replaced, not stacked.
	    if(errorDialog != null && errorDialog.isShowing()) {
		    Log.i(TAG, "Removing the duplicate alerts");
		    errorDialog.cancel();
		    errorDialog = null;
	   }
	   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
	   alertDialogBuilder.setTitle(error.getTitle());
	   alertDialogBuilder.setMessage(error.getMessage());
	   // The installed check is made once when the alert is built, not when the button is pressed.
	   final Boolean isX1AppInstalled = isAppInstalled(appId, getPackageManager());
	   alertDialogBuilder.setPositiveButton("Let's Go", new DialogInterface.OnClickListener() {
		  @Override
		   public void onClick(DialogInterface dialog, int which) {
		       // An installed app is opened through its launch intent; otherwise the download URL
		       // is opened with ACTION_VIEW. Unlike showAlertForError, this alert does not log
		       // out.
		       if(true==isX1AppInstalled){
		       Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appId);
		       startActivity(launchIntent);
		      } else {
		       Intent intent = new Intent(Intent.ACTION_VIEW);
			   intent.setData(Uri.parse(redirectURL));
		       startActivity(intent);
		      }
		  }
	   });
	   errorDialog = alertDialogBuilder.create();
	   errorDialog.show();
	}

	/***
	 * Checks for the provided app installed in mobile phone
	 * @param packageName
	 *     App Unique Identifier
	 * @param pm
	 *     Mobile app Package Manager Instance
	 * @return
	 *     Return whether app is installed or not in mobile phone
	 */
	private static boolean isAppInstalled(String packageName,PackageManager pm) {
	   boolean app_installed;
	   try {
	      // getPackageInfo throws NameNotFoundException for a package that is not installed, and
	      // that exception is the only signal of absence used here.
	      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	      app_installed = true;
	     }
	   catch (PackageManager.NameNotFoundException e) {
	      app_installed = false;
	     }
	    return app_installed;
	  }

	/***
     * Alert Box based on X1 redirect response code
     * @return
     *    Whether redirect alert is present to application
     */
	private boolean displayX1Alert()
	{
		// Returns true only if the "X1" preference is a Map holding non-null downloadLink,
		// redirectBody, redirectTitle and appId. The alert is then shown, carrying the body and
		// title in an NDSError built with the DRMUnknownError code. Otherwise it returns false,
		// and gotToMainView goes on to start MainActivity.
		Boolean isX1ValidInput = false;
		Object x1Map = CTVCMiddleware.getInstance().getPrefConfigProperty("X1");
		if (x1Map!=null && true==(x1Map instanceof Map)) {
			Object appRedirectUrlObj = ((Map<?,?>) x1Map).get("downloadLink");
			Object appRedirectBodyObj = ((Map<?,?>) x1Map).get("redirectBody");
			Object appRedirectTitleObj = ((Map<?,?>) x1Map).get("redirectTitle");
			Object appIdObj = ((Map<?, ?>) x1Map).get("appId");
			if(appRedirectUrlObj != null && appRedirectBodyObj != null &&
					appRedirectTitleObj != null && appIdObj != null) {
				String appRedirectUrl = appRedirectUrlObj.toString();
				String appRedirectBody = appRedirectBodyObj.toString();
				String appRedirectTitle = appRedirectTitleObj.toString();
				String appId = appIdObj.toString();
				if (appRedirectUrl!= null && appRedirectBody != null && appRedirectTitle != null && appId != null){
					isX1ValidInput = true;
					NDSError simulatedError = new NDSError(NDSErrorCode.DRMUnknownError,appRedirectBody,appRedirectTitle);
					hideProgressBar();
					displayRedirectAlert(simulatedError, appRedirectUrl, appId);
				}
			}
		}
		return isX1ValidInput;
	}
}
