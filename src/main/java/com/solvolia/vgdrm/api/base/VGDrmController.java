package com.solvolia.vgdrm.api.base;

import android.content.Context;
import android.content.ServiceConnection;

import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

import java.util.HashMap;

/*****************************************************************************************************************
 * <p>
 * This is the Main interface for managing the VGDrm life cycle.<br>
 * Through it, you will be able to initialize, shutdown, activate, etc. the VGDrm system.
 * </p>
 *****************************************************************************************************************/
public interface VGDrmController
{

	/****************************************************************************************************
	 * <p>
	 * This is the VGDrm version on which the client is implemented.
	 * </p>
	 ****************************************************************************************************/
	public static final String VGDRM_ANDROID_API_VERSION = "11.0";
	/**
	 * Numeric forms of VGDRM_ANDROID_API_VERSION; they must be changed together with the string.
	 */
	public static final int VGDRM_ANDROID_API_MAJOR_VERSION = 11;
	public static final int VGDRM_ANDROID_API_MINOR_VERSION = 0;

	
	/****************************************************************************************************
	 * <p>
	 * Defines and manages the client side software upgrade.
	 * </p>
	 ****************************************************************************************************/
	public enum VGDrmSoftwareUpgradeStatus
	{
        // Android version is up to date
        VGDRM_SW_UPGRADE_UP_TO_DATE(0),
        // Optional client upgrade
        VGDRM_SW_UPGRADE_OPTIONAL_UPDATE(1),
        // Mandatory client upgrade - client must be updated immediately
        VGDRM_SW_UPGRADE_MANDATORY_UPDATE(2);

        /**
         * Each constant sets its number explicitly, so reordering the constants does not change
         * getValue().
         */
        private int value;

        /**
         * Values run 0 to 2 in declaration order.
         */
        private VGDrmSoftwareUpgradeStatus(int value) {
            this.value = value;
        }

        /**
         * Returns the explicit code, not ordinal(); callers comparing numbers depend on this.
         */
        public int getValue() {
            return value;
        }
	}

	/****************************************************************************************************
	 * <p>
	 * Defines and manages the reasons for device activation.
	 * </p>
	 ****************************************************************************************************/
	public enum VGDrmActivationReason
	{
        // New device
		VGDRM_ACTIVATION_REASON_NEW_DEVICE(0),
        // An existing device
        VGDRM_ACTIVATION_REASON_REPAIR_DEVICE(1);

        /**
         * Explicit code, kept separate from ordinal() so reordering constants is harmless.
         */
        private int value;

        private VGDrmActivationReason(int value) {
            this.value = value;
        }

        /**
         * 0 for a new device, 1 for repair.
         */
        public int getValue() {
            return value;
        }

	};

	/****************************************************************************************************
	 * <p>
	 * Defines and manages the activation type. A normal activation is used for activating a new device.<br>
	 * A guest activation can be used for allowing personal devices to be connected to the network of the location 
	 * without fully activating them.
	 * </p>
	 ****************************************************************************************************/
	public enum VGDrmActivationType
	{
		/**
		 * Normal activation carries 0.
		 */
		VGDRM_ACTIVATION_TYPE_NORMAL(0),
		/**
		 * Guest activation carries 1.
		 */
		VGDRM_ACTIVATION_TYPE_GUEST(1);

        private int value;

        private VGDrmActivationType(int value) {
            this.value = value;
        }

        /**
         * Returns the explicit code: 0 for normal, 1 for guest.
         */
        public int getValue() {
            return value;
        }

	};
	
	/****************************************************************************************************
	 * <p>
	 * Gets the DRM version
	 * </p>
	 ****************************************************************************************************/
	public String getDrmVersion();

	/***********************************************************************************************************
	 * <p>
	 * init the VGDrm wrapper services.<br>
	 * This function must be called by the application which uses the wrapper in order to allow using the wrapper API's. 
	 * </p>
	 * 
	 * @param _context
	 *            The application context which owns the wrapper.
	 ***********************************************************************************************************/
	public void initDrm(Context _context) throws VGDrmInitializationException;

	/***********************************************************************************************************
	 * <p>
	 * Shut down the VGDrm wrapper services.<br>
	 *  The relevant application which initialized the wrapper should shut down the wrapper upon exit. 
	 * </p>
	 * 
	 * @param _context
	 *            The application context.
	 ***********************************************************************************************************/
	public void shutDownDrm(Context _context);

	/***********************************************************************************************************
	 * <p>
	 * Get the VGDrm device activation status.<br>
	 * The user should be activated before the VGDrm services can serve. If the VGDrm is not activated, the possible
	 * causes are: <br>
	 * 1)	User not activated. <br>
	 * 2)	User needs an upgrade. <br>
	 * </p>
	 * @return boolean Value which represents the device activation state. Return true if the user is activated; Otherwise false.
	 ***********************************************************************************************************/
	public boolean isDeviceActivated();
	
	/***********************************************************************************************************
	 * <p>
	 * Get the VGDrm client ID.<br>
	 * VGDrm client ID is embedded in the VGDrm client binary,
	 *  and serves as the main identifier for the VGDrm service server side.
	 * The client ID is case sensitive and is unique per version client. In addition it is unique per platform.
	 * </p>
	 * @return The client ID for the relevant VGDrm version running on the relevant platform.
	 ***********************************************************************************************************/
	public String getDrmClientID();
	
	/***********************************************************************************************************
	 * <p>
	 * Get Unique Device Identifier.<br>
	 * Each hardware device has a unique device ID. <br>
	 * The device ID is used by the VGDrm service to uniquely identify each device.
	 * This function allows the device to fetch the device ID from the VGDrm service and parse it out for communicating it to the end user of the device. 
	 * </p>
	 * 
	 * @return String The Unique Device Identifier. 
	 ***********************************************************************************************************/
	public String getUniqueDeviceIdentifier();

	/** Get the device ID the VGDrm service knows this device by. */
	public String getDeviceID();
	
	/***********************************************************************************************************
	 * <p>
	 * Perform a device activation procedure.<br>
	 * The user should activate the device before logging in for getting the viewing rights. User activation should be 
	 * performed with a unique user name and password provided to the end user. <br>
	 * </p>
	 * 
	 * @param _domainId consists of the receivers' headend id. Details of the domain is assigned by the subscriber manager when the system is set up
	 * @param _userName unique name from the subscriber management system.
	 * @param _password password string from the subscriber management system.
	 * @param _activationReason defines the why the device is being activated
	 * @param _webServiceUrl the url used to perform the device activation.
	 * @param _activationType specifies the activation type
	 * @throws VGDrmActivationException
	 ***********************************************************************************************************/
	public void activateDevice(int  _domainId,
							   final String _userName, 
							   final String _password,
							   final VGDrmActivationReason _activationReason, 
							   final String _webServiceUrl,
							   final VGDrmActivationType _activationType)
		throws VGDrmActivationException;

	/***********************************************************************************************************
	 * <p>
	 * Perform a device deactivation procedure.<br>
	 * Once the device has been deactivated it should perform the activation flow again in order to make use of the VGDrm services. The relevant application should handle the deactivation reason, and notify the user after displaying an error message. <br>
	 * </p>
	 * @throws VGDrmBaseException
	 ***********************************************************************************************************/
	public void deactivateDevice() throws VGDrmBaseException;
	

	/****************************************************************************************************
	 * <p>
	 * Checks the device Software Upgrade Status.
	 * </p>
	 * @return VGDrmSoftwareUpgradeStatus encoded Return value - no software upgrade required, or optional or mandatory.
	 ***********************************************************************************************************/
	public  VGDrmSoftwareUpgradeStatus getSoftwareUpgradeRequiredStatus();

	/***********************************************************************************************************
	 * <p>
	 * Refresh the local Viewing Rights Package (VRP).<br>
	 * Calling this function refreshes the local VRP by fetching a new VRP from the server to the Device. 
	 * </p>
	 * @throws VGDrmRuntimeException
	 ***********************************************************************************************************/
	public void refreshViewingRights()
		throws VGDrmRuntimeException;

	
	/***********************************************************************************************************
	 * <p>
	 * Retrieve the home domain ID.<br>
	 * </p>
	 * @return The headend/domain ID as a string.
	 ***********************************************************************************************************/
	public String getHomeDomainId();
	
	
	/***********************************************************************************************************
	 * <p>
	 * Set the OnInitialization Listener for listening to VGDrm initialization events. <br>
	 * </p>
	 * @param _listener The listener.
	 ***********************************************************************************************************/
	public void setOnInitializationListener(VGDrmOnInitializationListener _listener);
	
	
	/***********************************************************************************************************
	 * <p>
	 * Set the OnActivationListener for listening to VGDrm activation events. <br>
	 * </p>
	 * @param _listener The listener.
	 ***********************************************************************************************************/
	public void setOnActivationListener(VGDrmOnActivationListener _listener);
	
	
	/***********************************************************************************************************************
	 * The configuration keys
	 ***********************************************************************************************************************/
	public interface VGDrmConfigKeys  {
		/*******************************************************************************************************************
		 * <p>
		 * Key - The directory for the downloaded content. <br>
		 * This configuration should be used in order to change the download destination, <br>
		 * for example to save the downloaded content in a folder outside of the regular application's folder.
		 * </p>
		 *******************************************************************************************************************/
		public static final String  VGDRM_CONFIG_CONTENT_DOWNLOAD_PATH = "SDK_CONTENT_DOWNLOAD_PATH";
		
		/***********************************************************************************************************
		 * <p>
		 * Key - Defines the delay, in seconds, before the service shuts down automatically.</p>
		 **********************************************************************************************************/
		public static final String VGDRM_CONFIG_AUTOMATIC_SHUTDOWN_DELAY_SECONDS = "WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS";
		
	}

	
	/***********************************************************************************************************
	 * <p>
	 * Sets the VGDRM configuration with the given keys and values.
	 * </p>
	 * @param _context The object which represents the global application information.
	 * @param _configurationList keys to be configured
	 * @throws VGDrmBaseException The wrapper has thrown an exception in case of an illegal action or VGDrm error
	 ***********************************************************************************************************/
	public void setConfiguration(Context _context, HashMap<String, String> _configurationList)
			throws VGDrmBaseException;

	/*************************************************************************************************************************
	* This function should be used by the application in order to get the information regarding its connectivity requirements 
	* when dealing with VGDrm. Returns true if the application needs full time connection to the head end.
	* Returns false if the application doesn't necessarily needs full time connection to the head end.
	*************************************************************************************************************************/
	public boolean isConnectionRequired ();

	/*************************************************************************************************************************
	 * Utilizing this function, the application developer can bind the VGDrmService. 
	 * In this way, the developer can control the lifecycle of the service and manage  when
	 *  the VGDrm service will be performing initialization, download recovery services,
	 *   and shutting down if it is idle (set it properly using 
	 *   VGDrmController.VGDrmConfigKeys.VGDRM_CONFIG_AUTOMATIC_SHUTDOWN_DELAY_SECONDS in Configuration).
	 *************************************************************************************************************************/
	public boolean bindVGDrmService(Context _context, final ServiceConnection _connection)
			throws SecurityException;
	
	
	/**
	 * Counterpart of bindVGDrmService; pass the same context and ServiceConnection that were used
	 * to bind.
	 */
	public void unbindVGDrmService(Context _context, final ServiceConnection _connection);

	/*************************************************************************************************************************
	 * To be used with bindService and different broadcast actions to handle specific service events. To adopt the receiving of
	 * event according to the VGDRM actity, the intent-filter should specify the action and the relavant category, for example :
	 * <intent-filter>
     *     <action android:name="com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION"/>
     *     <category android:name="com.solvolia.vgdrm.category.VGDRM_CATEGORY_SERVICE_BINDING"/>
	 * </intent-filter>
	 * 
	 * Following are the VGDRM categories`:
	 * VGDRM_CATEGORY_SERVICE_BINDING, 
	 * VGDRM_CATEGORY_SOFTWARE_UPGRADE, 
	 * VGDRM_CATEGORY_DOWNLOAD_PROGRESS, 
	 * VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE
	 *************************************************************************************************************************/
	public static final String VGDRM_ACTION_NOTIFICATION = "com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION";
	/**
	 * Category for service binding events, paired with VGDRM_ACTION_NOTIFICATION in an intent
	 * filter.
	 */
	public static final String VGDRM_CATEGORY_SERVICE_BINDING = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_SERVICE_BINDING";
	/**
	 * Category for software upgrade events; the status arrives under
	 * VGDRM_EXTRA_SOFTWARE_UPGRADE_STATUS.
	 */
	public static final String VGDRM_CATEGORY_SOFTWARE_UPGRADE = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_SOFTWARE_UPGRADE";
	/**
	 * Extra keys read from the notification intent; a receiver must use these exact strings.
	 */
	public static final String VGDRM_EXTRA_SERVICE_INIT_STATUS = "serviceInitStatus";
	public static final String VGDRM_EXTRA_SERVICE_INIT_EXTENDED_STATUS = "serviceInitExtendedStatus";
	public static final String VGDRM_EXTRA_SERVICE_SD_MOUNT_STATE_DURING_INIT = "sdMountStateDuringInit";
	/**
	 * Extra key for the upgrade status in software upgrade broadcasts.
	 */
	public static final String VGDRM_EXTRA_SOFTWARE_UPGRADE_STATUS = "softwareUpgradeStatus";
}
