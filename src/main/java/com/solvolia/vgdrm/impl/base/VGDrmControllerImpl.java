package com.solvolia.vgdrm.impl.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.solvolia.vgdrm.api.base.VGDrmActivationException;
import com.solvolia.vgdrm.api.base.VGDrmBaseException;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.base.VGDrmInitializationException;
import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;
import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;
import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide controller for the VGDRM service. It holds the activation listener and the
 * app.props file used by setConfiguration.
 */
public final class VGDrmControllerImpl implements VGDrmController {
    private static final String CLASS_NAME = VGDrmControllerImpl.class.getSimpleName();

    private static VGDrmControllerImpl instance = null;

    private SharedPreferences mSettings;
    private VGDrmOnActivationListener activationListener;
    private File file; //File containing all configuration properties

    /**
     * Lazy singleton without synchronization, so two threads calling it first at the same time can
     * each build an instance. shutDownDrm clears it, so the next call returns a fresh instance
     * without the earlier listener.
     */
    public static VGDrmControllerImpl getInstance() {
        if (instance == null) {
            instance = new VGDrmControllerImpl();
        }
        return instance;
    }

    private VGDrmControllerImpl() {
    }

    /**
     * This function will be used set  SDK configuration properties in form of HashMap, this method must
     * be called before calling {@link #initDrm(Context)} and {@link #bindVGDrmService(Context, ServiceConnection)}.
     * <pre><code>
     * HashMap<String, String> appProps = new HashMap<String, String> ();
     * appProps.put("SDK_CONTENT_DOWNLOAD_PATH", "directory_path") ; 
     * appProps.put("WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS", "1234") ;
     * <p/>
     * VGDrmController mController = VGDrmControllerFactory.getVGDrmController();
     * mController.setConfiguration(getApplicationContext(), appProps);
     * mController.initDrm(getApplicationContext());
     * </code></pre>
     *
     * @param context<Context>      Application context
     * @param appProps,             Hashmap contains application configuration parameters 
     * @throws VGDrmBaseException is thrown if the function is called after the DRM service was initialized, if app.props is malformed or if it is called with a wrong parameter. 
     */
    @Override
	public synchronized void setConfiguration(Context context , HashMap<String, String> appProps) throws VGDrmBaseException {
        VGDrmBaseService service = VGDrmBaseService.getInstance();
        // Any status other than 0 counts as already initialized, so configuration is rejected once
        // the service has left its starting state.
        if (service != null && service.getDrmStatus() != VGDrmBaseService.DRM_STATUS_NOT_INITIALIZED) {
            throw new VGDrmBaseException(4097, "setConfiguration was called after init. Configuration was not set");
        } else {
            // Starts from the properties already stored in app.props, so keys written by earlier
            // calls survive unless they are overwritten here.
            Map<String, String> linkedProperties = new HashMap<String, String>();
        	try {
	        	String dataDir = context.getFilesDir().toString() ;
	        	file = new File(dataDir + File.separator + "app.props");
	        	if(file.exists()){
	        		FileInputStream fis = new FileInputStream(file);
	           	    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
	           	    
	        		String line;
	        		while((line = reader.readLine()) != null) {
	        			if(!line.isEmpty()){ 
	        				 // A line splits at its first '=' into one key and one value, so
	        				 // "a=b=c" and "a=" are accepted, while a line without '=' rejects
	        				 // the whole file.
	        				 String[] property = line.split("=", 2);
	        				  if (property != null && property.length == 2){
	        				    linkedProperties.put(property[0], property[1]);
	        				 }else {
	        				    // The streams are closed by hand before throwing, because the
	        				    // IOException catch below does not cover VGDrmBaseException.
	        				    reader.close();
	        				    fis.close();
	        				    throw new VGDrmBaseException(4098, "Malformed app.props " + "  '=' is missing");
	        				}
	         			}
	        		}
	        		
	        		reader.close();
	        	    fis.close();
	        	}
	        	
	        	// Only two public keys are accepted. An unknown key aborts the call before
	        	// app.props is rewritten, but a shutdown delay that was already committed earlier
	        	// in the loop stays committed.
	        	for (Map.Entry<String, String> entry : appProps.entrySet()) {
	        		// The download path is stored in app.props under the internal key
	        		// "download.path".
	        		if(entry.getKey().equals("SDK_CONTENT_DOWNLOAD_PATH"))
	        			linkedProperties.put("download.path",  entry.getValue());
	        		else if(entry.getKey().equals("WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS")){
	        			// The shutdown delay goes to shared preferences rather than app.props. A
	        			// value that is not an integer throws NumberFormatException, which is not
	        			// caught here.
	        			mSettings = context.getSharedPreferences("VGdrmPrefs", Context.MODE_PRIVATE);
	        			SharedPreferences.Editor editor = mSettings.edit();
	                    editor.putInt("WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS", Integer.valueOf(entry.getValue()));
	        			editor.commit();
	        			}
	        			
	        		else
	        			throw new VGDrmBaseException(4098, "setConfiguration was called with wrong parameter. Configuration was not set");
	        	}
	        	
	        	// Rewrites app.props completely, one "key=value" line per entry. HashMap order is
	        	// unspecified, so line order can change between writes.
	        	FileOutputStream fos = new FileOutputStream(file);
	           
	            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
	            for (Map.Entry<String, String> entry : linkedProperties.entrySet())
	            	writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
	            
	            writer.close();
	            fos.close();
            } catch (FileNotFoundException e) {
            	// properties file could not be created, configuration is silently skipped
            } catch (IOException e) {
            	// properties file could not be read or written, configuration is silently skipped
			} 
        }
    }
    
    /**
     * This function is used to initialize VGDRM Service. it might take a few seconds until the VGDRM service will be fully initialized.
     * Registration to {@link VGDrmOnInitializationListener#onInitializationResult(int)} is mandatory in order to be notified when the VGDRM
     * service will be fully initialized or if failure occurs during the initialization:
     *
     * @param context Application context
     * @throws VGDrmInitializationException
     */
    @Override
    public synchronized void initDrm(Context context) throws VGDrmInitializationException {
        VGDrmBaseService service = VGDrmBaseService.getInstance();

        // the service has already been initialized successfully
        if (service != null && service.getDrmStatus() == VGDrmBaseService.DRM_STATUS_INITIALIZED) {
            // If the service is already up, the stored init status is reported again with this
            // value instead of restarting the service.
            service.handleInitStatus(2114978302);
        } else {
            ComponentName returnedComponent;
            SecurityException securityException = null;
            try {
                // startService returns null when the service cannot be found. In that case the
                // pending initialization listener is removed so it is not left waiting for a
                // result that never comes.
                returnedComponent = context.startService( new Intent(context, VGDrmBaseService.class));
                if (returnedComponent == null) {
                    // unable to start the service, remove the initialization listener
                    VGDrmBaseService.removeOnInitializationListener();
                    throw new VGDrmInitializationException(VGDrmInitializationException.VGDRM_INITIALIZATION_GENERAL_ERROR, "The call to startService returned null");
                }
            } catch (SecurityException e) {
                // The exception is kept and rethrown after the try block as
                // VGDrmInitializationException, so callers only ever see that type.
                securityException = e;
            }

            if (securityException != null) {
                // the service has not been started, remove the initialization listener
                VGDrmBaseService.removeOnInitializationListener();
                throw new VGDrmInitializationException(VGDrmInitializationException.VGDRM_INITIALIZATION_GENERAL_ERROR, "SecurityException thrown while trying to start the VGDRM service");
            }

        }
    }
    
    
    /**
     * Shutdown VGDrm service. This function allows complete release of resources related to VGDrm without
     * performing Android system process close.
     */
    @Override
    public void shutDownDrm(Context context) {
        // the instance needs to be re-created
        instance = null;

        // The result of stopService is not used, and a SecurityException here is ignored.
        try {
            context.stopService( new Intent(context, VGDrmBaseService.class));
        } catch (SecurityException e) {
            // unable to stop the service
        }
    }

    /**
     * This function is used to check whether activation operation made and there is a valid DRM credentials.
     */
    @Override
    public boolean isDeviceActivated() {
        // The native call returns non-zero when the device is activated.
        return natIsDeviceActivated() != 0;
    }

    /**
     * This function is used to activate VGDRM module on a specific device. This function will take a few seconds to perform the operation.
     * {@link VGDrmOnActivationListener#onActivationResult(int,int)} will be called with the final operation status once VGDrm module will succeed/fail to perform the requested action.
     * {@link VGDrmActivationException}  will be thrown in case no activation listener is registered
     *
     * @param facilityId         Facility Id
     * @param data               String contain the encrypted credentials
     * @param operatorId         Operator URI
     * @param activationReason   Reason to activation
     * @param activationKey      The CK to activate devices with according to activationType
     * @param activationType     Thumbprint type activation
     * @throws VGDrmActivationException
     */
    @Override
    public void activateDevice(int facilityId, String data, String operatorId,
                               VGDrmActivationReason activationReason, String activationKey,
                               VGDrmActivationType activationType) throws VGDrmActivationException {
        // Activation runs in the background and reports only through the listener, so a listener
        // must be set first. Enum arguments are passed to the task as their int values.
        if (this.activationListener != null) {
            VGDrmActivationAsyncTask asyncTask = new VGDrmActivationAsyncTask(this);
            asyncTask.execute(facilityId,
                    data,
                    operatorId,
                    activationReason.getValue(),
                    activationKey,
                    activationType.getValue());
        } else {
            throw new VGDrmActivationException(-3, "No activation listener registered.");
        }

        return;
    }

    /**
     * This function to disable VGDRM Device
     */
    @Override
    public void deactivateDevice() throws VGDrmBaseException {
        int ret = natDeactivateDevice();
        if (ret != 0) {
            // Any non-zero native result is passed on as the exception code.
            throw new VGDrmBaseException(ret, "VGDrm deactivation failed (" + ret + ")");
        }

    }

    /**
     * This function to fetch VGDRM Client-Id
     */
    @Override
    public String getDrmClientID() {
        // A null from native code becomes "", so callers never get null. The three version getters
        // below follow the same rule.
        String drmId = natGetDrmClientId();
        if (drmId == null) {
            drmId = "";
        }

        return drmId;
    }

    /**
     * This function to fetch VGDRM Version
     */
    @Override
    public String getDrmVersion() {
        String drmVersion = natGetDrmVersion();
        if (drmVersion == null) {
            drmVersion = "";
        }

        return drmVersion;
    }

    /**
     * This function to fetch VGDNXO Version
     */
    public String getDnxoVersion() {
        String dnxoVersion = natGetDnxoVersion();
        if (dnxoVersion == null) {
            dnxoVersion = "";
        }

        return dnxoVersion;
    }

    /**
     * This function to fetch CSM Version
     */
    public String getCsmVersion() {
        String csmVersion = natGetCsmVersion();
        if (csmVersion == null) {
            csmVersion = "";
        }

        return csmVersion;
    }

    /*
    * This function return software upgrade status type
    */
    @Override
    public VGDrmSoftwareUpgradeStatus getSoftwareUpgradeRequiredStatus() {
        // Any native value other than mandatory or optional is reported as up to date.
        VGDrmSoftwareUpgradeStatus ret = VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_UP_TO_DATE;
        int retval = natGetSoftwareUpgradeStatus();
        if (retval == VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_MANDATORY_UPDATE.getValue()) {
            ret = VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_MANDATORY_UPDATE;
        } else if (retval == VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_OPTIONAL_UPDATE.getValue()) {
            ret = VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_OPTIONAL_UPDATE;
        }

        return ret;
    }

    /**
     * This function to fetch Unique-Id
     */
    @Override
    public String getUniqueDeviceIdentifier() {
        String uniqueID = natGetUniqueDeviceIdentifier();
        if (uniqueID == null) {
            uniqueID = "";
        }

        return uniqueID;
    }

    /**
     * This function will be used by clients to set VGDrmOnActivationListener
     *
     * @param callback<VGDrmOnActivationListener> VGDrmOnActivationListener
     */
    @Override
    public void setOnActivationListener(VGDrmOnActivationListener callback) {
        this.activationListener = callback;
    }

    /**
     * Register listener for VGDrmOnInitializationListener callback
     *
     * @param callback<VGDrmOnInitializationListener>
     */
    @Override
    public void setOnInitializationListener(VGDrmOnInitializationListener callback) {
        VGDrmBaseService.setOnInitializationListener(callback);
    }

    /**
     * Bind VGDRM service
     * This function needs to be called by the client before performing any VGDrm request.
     *
     * @param context Application context
     * @param serviceConnection<ServiceConnection> Service Connection reference
     * @return the result of the bindService call
     * @throws SecurityException
     */
    @Override
    public synchronized boolean bindVGDrmService(Context context, ServiceConnection serviceConnection) throws SecurityException {
        VGDrmBaseService vgDrmBaseService = VGDrmBaseService.getInstance();
        boolean ret = false;
        // No service instance yet, so the service is started before binding. initDrm may throw
        // VGDrmInitializationException here.
        if (vgDrmBaseService == null) {
            initDrm(context);
            ret = context.bindService(new Intent(context, VGDrmBaseService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            ret = context.bindService(new Intent(context, VGDrmBaseService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            int status = vgDrmBaseService.getDrmStatus();
            // The service already exists. Status 2 is broadcast as init result 0/0 and status 3 as
            // 1/-1, so a newly bound client learns an outcome that was reached before it bound.
            // Other statuses send nothing.
            if (status == VGDrmBaseService.DRM_STATUS_INITIALIZED || status == VGDrmBaseService.DRM_STATUS_INIT_ERROR) {
                Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
                intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_SERVICE_BINDING");
                if (status == VGDrmBaseService.DRM_STATUS_INITIALIZED) {
                    intent.putExtra("serviceInitStatus", 0);
                    intent.putExtra("serviceInitExtendedStatus", 0);
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(intent);
                } else if (status == VGDrmBaseService.DRM_STATUS_INIT_ERROR) {
                    intent.putExtra("serviceInitStatus", 1);
                    intent.putExtra("serviceInitExtendedStatus", -1);
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(intent);
                }
            }
        }

        return ret;
    }
    
    
    /**
     * Unbind VGDRM service.
     * This method can be called only if {@link #bindVGDrmService(Context, ServiceConnection)}
     * was performed earlier.

     * @param context Application context
     * @param serviceConnection<ServiceConnection> Service Connection reference
     */
    @Override
    public synchronized void unbindVGDrmService(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    /**
     * Method for notifying clients with activation results
     *
     * @param activationStatus         Activation status
     * @param activationStatusExtended Additional activation parameters
     */
    public void handleActivationStatus(int activationStatus, int activationStatusExtended) {
        // The listener is cleared after it is notified, so each activation result is delivered
        // once. The next activateDevice needs a new listener.
        if (this.activationListener != null) {
            activationListener.onActivationResult(activationStatus,  activationStatusExtended);
            this.activationListener = null;
        }
    }

    /**
     * Method to get Device ID
     */
    @Override
    public String getDeviceID() {
        return natGetDeviceID();
    }

    /**
     * Get assoicated home domain id
     */
    @Override
    public String getHomeDomainId() {
        return natGetHomeDomainId();
    }

    /**
     * Return indication whether the user needs to connect to the internet as a to activate the device
     */
    @Override
    public boolean isConnectionRequired() {
        return natIsConnectionRequired();
    }

    /**
     * Refresh viewing rights, this allows update existing normal profiles viewing right.
     * Throws **VGDrmRuntimeException** if the refresh fails
     */
    @Override
    public void refreshViewingRights() {
        int ret = natRefreshViewingRights();
        if (ret != 0) {
            // The native return value is not included in this exception, which always uses a fixed
            // code.
            throw new VGDrmRuntimeException(-32505340, "The call to refreshViewingRights");
        }
    }

    native int natRegisterActivationListener(VGDrmOnActivationListener activationListener);

    native int natRemoveActivationListener(VGDrmOnActivationListener activationListener);

    private native String natGetDrmClientId();

    private native String natGetDrmVersion();

    private native int natDeactivateDevice();

    private native String natGetDnxoVersion();

    private native String natGetCsmVersion();

    private native int natGetSoftwareUpgradeStatus();

    private native String natGetUniqueDeviceIdentifier();

    private native String natGetDeviceID();

    private native String natGetHomeDomainId();

    private native boolean natIsConnectionRequired();

    private native int natRefreshViewingRights();

    private native int natIsDeviceActivated();

    native int natActivateDevice(int facilityId, String data, String operatorId, int activationReason, String activationKey, int activationType);
}
