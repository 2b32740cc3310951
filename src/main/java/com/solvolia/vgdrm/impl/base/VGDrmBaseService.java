package com.solvolia.vgdrm.impl.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;
import com.solvolia.vgdrm.api.download.VGDrmDownloadAsset;
import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.api.generic.VGDrmCatalog;
import com.solvolia.vgdrm.api.generic.VGDrmCatalogException;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;
import com.solvolia.vgdrm.api.generic.VGDrmStatusCodes;
import com.solvolia.vgdrm.impl.debug.VGDrmDebug;
import com.solvolia.vgdrm.impl.download.VGDrmHomeNetworkDownloaderImpl;
import com.solvolia.vgdrm.impl.download.VGDrmOTTDownloaderImpl;
import com.solvolia.vgdrm.impl.generic.VGDrmLocalCatalogImpl;
import com.solvolia.vgdrm.impl.generic.VGDrmStatusImpl;
import com.solvolia.vgdrm.impl.media.VGDrmViewingSessionManager;
import com.solvolia.vgdrm.impl.network.NetworkReceiver;
import com.solvolia.vgdrm.impl.security.VGDrmOutputProtectionImpl;
import com.solvolia.vgdrm.impl.security.VGDrmSecureSessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This Service is responsible for initializing the DRM API, handling the events arriving from the DRM and for turning off the DRM. 
 * When Init is successful, the service will invoke the initialization listener's onInitializationResult method, sending          
 * the VGDRM_NO_ERROR status code.When unable to Init, the service will invoke the initialization listener's 		  
 * onInitializationResult method, passing in the error code.
 * When the Service is destroyed, it will invoke DrmA Shutdown DRM
 * *
 * In addition to communicating with the DRM, the service will:
 * * Register listeners to DRM events needed by the DRM API (Status, Download progress, Download status, 		  
 * Softawre Upgrade)
 * * Handle the events arriving from the DRM
 * * Acquire a partial wakelock to make sure the device does not enter sleep mode while the DRM is initialized.
 * * Manage NetworkReceiver instance and register it for connectivity changes
 * * Implement the VGDrmStatusListener so it is notified about platform events.
 * *
 **/
public final class VGDrmBaseService extends Service implements VGDrmStatusListener, VGDrmSoftwareUpgradeListener, VGDrmOnDownloadProgressListener, VGDrmOnDownloadStateChangeListener
{
	/**
	 * Initialization listener types
	 */
	public static final byte VGDRM_LISTENER_TYPE_INITIALIZATION = 0x01;
	public static final byte VGDRM_LISTENER_TYPE_STATUS = 0x02;
	public static final byte VGDRM_LISTENER_TYPE_SOFTWARE_UPGRADE = 0x03;
	public static final byte VGDRM_LISTENER_TYPE_DOWNLOAD_PROGRESS = 0x04;
	public static final byte VGDRM_LISTENER_TYPE_DOWNLOAD_STATE_CHANGE = 0x05;
	
	private static final String CLASS_NAME = VGDrmBaseService.class.getSimpleName();
	private static final int COPY_BUFFER_SIZE = 2 * 1024;
	
	private static final int VGDRM_TABLET_THRESHOLD_SIZE_INCHES = 7;

	private static final long VGDRM_DEVICE_TYPE_PHONE = 0x1;
	private static final long VGDRM_DEVICE_TYPE_TABLET = 0x2;
	
	
	private static final int RESOURCE_TYPE_DIRECTORY = 2;
	
	/**
	 * Resource type
	 */
	private static final int RESOURCE_TYPE_FILE = 1;
	
	/**
	 * Resource name: Private path
	 */
	private static final String SDLL_PATH = "SM_RESOURCE_NAME_PRIVATE_PATH";
	
	/**
	 * Enumeration indicating the DRM internal status
	 */
	static final int DRM_STATUS_NOT_INITIALIZED = 0x00;
	static final int DRM_STATUS_INITIALIZING = 0x01;
	static final int DRM_STATUS_INITIALIZED = 0x02;
	static final int DRM_STATUS_INIT_ERROR = 0x03;
	static final int DRM_STATUS_SHUTTING_DOWN = 0x04;
	static final int DRM_STATUS_SHUT = 0x05;
	
	/**
	 * Preferences definitions in VGDrm package
	 */
	static final String VGDRM_PREFERENCES = "VGdrmPrefs";
	
	private static final String SIGNATURE_FILE = "libvgc";
	
	private static final String CONFIG_FILE = "config";
	private static final String DRMA_CONFIG_FILE = "vgdrm";
	public static boolean useConfigPropsFromSDCard = false;
	
	private volatile int drmStatus = DRM_STATUS_NOT_INITIALIZED;
	
	private static VGDrmOnInitializationListener initListener;
	
	private ScheduledExecutorService exec = null;
	private NetworkReceiver mConnReceiver;
	private boolean isbound = false;
	private final int DEFAULT_AUTOMATIC_SHUTDOWN_DELAY_SECONDS = 300; // 5 minutes
	private boolean wasServiceEverBound;
	
	  static {
	    // The native library must be loaded before any nat method is called, so it is loaded when
	    // the class is first used.
	    System.loadLibrary("vgc");
	  }
	
	/**
	 * Reference to device's power manager class, used for acquiring a partial wake lock
	 */
	private PowerManager.WakeLock drmWakeLock = null;
	
	// caching of last download request to be used on download progress event arrival
	private VGDrmDownloadAsset lastDownloadAsset = null;
	
	private VGDrmOutputProtectionImpl outputProtectionModule;
	
	private static VGDrmBaseService instance = null;
	
	public static VGDrmBaseService getInstance() {
		return instance;
	}
	
	public synchronized int getDrmStatus() {
		return drmStatus;
	}


	/**
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		isbound = true;
		wasServiceEverBound = true;
		return null;
	}


	/**
	 * @see android.app.Service#onRebind(android.content.Intent)
	 */
	@Override
	public synchronized void onRebind(Intent intent) {
		super.onRebind(intent);
		isbound = true;
		// if there is any task scheduled for stopSelf, cancel it
		if (exec != null) {
			// Shutting the executor down, rather than nulling it, is what the stop task checks
			// for; the interrupted scheduled task sees isShutdown() and skips stopSelf.
			exec.shutdownNow();
		}
	}

	
	/**
	 * Called by the framework when the service is first created
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public synchronized void onCreate() {
		super.onCreate();
		
		// Set some initial values:
		this.drmStatus = DRM_STATUS_INITIALIZING;
		VGDrmBaseService.instance = VGDrmBaseService.this;
		this.wasServiceEverBound = false;		
		
		// if previous steps failed handle this failure, report it to the application and exit this method
		if (registerNetworkReceiver() != 0) {
			handleInitStatus(VGDrmStatusCodes.VGDRM_FAILURE);
			return;
		}

		if (setOsVersion() != 0) {
			handleInitStatus(VGDrmStatusCodes.VGDRM_FAILURE);
			return;
		}

		if (setSdllPath() != 0) {
			handleInitStatus(VGDrmStatusCodes.VGDRM_FAILURE);
			return;
		}

		if (setSignatureFilePath() != 0) {
			handleInitStatus(VGDrmStatusCodes.VGDRM_FAILURE);
			return;
		}

		if (setConfigFilePath() != 0) {
			handleInitStatus(VGDrmStatusCodes.VGDRM_FAILURE);
			return;
		}

		if (setDRMAConfigFilePath() != 0) {
			handleInitStatus(VGDrmStatusCodes.VGDRM_FAILURE);
			return;
		}

		if (setDeviceType() != 0) {
			handleInitStatus(VGDrmStatusCodes.VGDRM_FAILURE);
			return;
		}

		// Output protection, status and upgrade listener failures are ignored and initialization
		// goes on.
		if (initOutputProtection() != 0) {
			// A failure here is not treated as an init failure; initialization goes on.
		}

		if (registerStatusListener() != 0) {
			//NOTE: currently, failing to register status listener wouldn't result in any error, 
			//but the error will eventually be sent "naturally" (once tried to play/download protected asset).
		}

		if (registerSoftwareUpgradeListener() != 0) {
			//NOTE: currently, failing to register software upgrade listener wouldn't result in any error, 
			//but the error will eventually be sent "naturally" (once tried to play/download protected asset).
		}
		
		// When no MAC address is reported and Wi-Fi is off, the adapter is switched on and
		// straight off again; if Wi-Fi is already on nothing is done.
		ensureWifiMacAvailability();

		// start async task which handles the rest of init
		new VGDrmInitAsyncTask(VGDrmBaseService.this).execute();
		
	}
	

	private int initOutputProtection() {
		// Initialize the output protection module
		this.outputProtectionModule = (VGDrmOutputProtectionImpl) VGDrmFactory.getInstance().getVGDrmOutputProtection();
		
		return this.outputProtectionModule.opInit(this);
	}

	private void ensureWifiMacAvailability() 
	{
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String macAddr = wifiManager.getConnectionInfo().getMacAddress();
		if(macAddr == null) {
			// Wi-Fi adapter is OFF, need to turn it on and off again
			if(!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
				wifiManager.setWifiEnabled(false);
			}
		}
	}

	/**
	 * This method is called by the framework when a request is issued to start the service.
	 * Initialization is done in onCreate, so nothing more is done here.
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, running
		// onCreate and init again.
		return START_STICKY;
	}
	
	private void closeOutputProtection() {
		// close the output protection module
		if (this.outputProtectionModule != null) {
			this.outputProtectionModule.opClose(this);
		}
		this.outputProtectionModule = null;
	}


	/**
	 * Called by the framework when the service is about to be destroyed.
	 * This method will always be called at the end of the service's time, and gives the opportunity to free resources and perform cleanup
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public synchronized void onDestroy() {
		super.onDestroy();

		// reset the instance to avoid circular reference and its related problems:
		VGDrmBaseService.instance = null;
		this.isbound = false;
		this.wasServiceEverBound = false;
		
		lastDownloadAsset = null;
		
		closeOutputProtection();
		
		// The receiver is always unregistered, since registerNetworkReceiver runs first in
		// onCreate and never fails.
		removeNetworkReceiver();
		
		// the automatic stop timer's thread ends with the service
		if (exec != null) {
			exec.shutdownNow();
		}
		
		shutDownAndRemoveListeners();
		
	}


	/**
	 * If the activity to which the service was bound to is destroyed, the OS will call this method of 
	 * the unbound service.
	 * Note that if there are more activities bound to this service, the unbind event will be called only once,
	 * when the last activity destroys itself.
	 * 
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		this.isbound = false;
		if (isStopSelfAllowed()) {
			setTimerForStopSelf();
		}

		// Returning true makes the system call onRebind, which cancels the pending stop, when a
		// client binds again.
		return true;
	}


	private boolean isStopSelfAllowed() {
		
		boolean stopSelfAllowed = false;
		
		if (this.isbound) {
			stopSelfAllowed = false;
		} else {
			VGDrmOTTDownloaderImpl ottDownloader = VGDrmOTTDownloaderImpl.getInstance();
			VGDrmHomeNetworkDownloaderImpl hnDownloader = VGDrmHomeNetworkDownloaderImpl.getInstance();
			
			// With OTT download disabled the service may stop even if home network requests exist;
			// the home network list is only checked when OTT download is enabled.
			if (!ottDownloader.isDownloadEnabled()) {
				// Definitely can stop
				stopSelfAllowed = true;
			} else if ((ottDownloader.getTotalOfDownloadRequests() == 0) && (hnDownloader.getTotalOfDownloadRequests() == 0)) {
				// Definitely can stop
				stopSelfAllowed = true;
			} else {
				// check for each download whether there is some asset being downloaded, or it has queued download to be started
				VGDrmAssetList downloadAssets = ottDownloader.createAssetList(0, ottDownloader.getTotalOfDownloadRequests());

				if (downloadAssets != null) {
					VGDrmAsset asset;
					while((asset = downloadAssets.next()) != null) {
						if ((((VGDrmDownloadAsset)asset).getDownloadState() == VGDrmDownloadAsset.VGDrmDownloadState.VGDRM_DOWNLOADING) 
								|| (((VGDrmDownloadAsset)asset).getDownloadState() == VGDrmDownloadAsset.VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED)) {
							// Cannot stop, download is still in progress
							return false;
						} // else can continue "check as if stop-allowed"
					}
					// If reached here, downloadAssets had some assets in list, but none of them was in the relevant state that would prevent stop. Thus,
					// continue "check as if it can stop"
				} // else can continue "check as if it can stop"


				downloadAssets = hnDownloader.createAssetList(0, hnDownloader.getTotalOfDownloadRequests());

				if (downloadAssets != null) {
					VGDrmAsset asset;
					while((asset = downloadAssets.next()) != null) {
						if ((((VGDrmDownloadAsset)asset).getDownloadState() == VGDrmDownloadAsset.VGDrmDownloadState.VGDRM_DOWNLOADING) 
								|| (((VGDrmDownloadAsset)asset).getDownloadState() == VGDrmDownloadAsset.VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED)) {
							// Cannot stop, download is still in progress
							return false;
						} // else can continue "check as if stop-allowed"
					}
					// If reached here, downloadAssets had some assets in list, but none of them was in the relevant state that would prevent stop. Thus, contine "check as if it can stop"
				} // else, can continue "check as if it can stop"

				stopSelfAllowed = true;
			}
		}
		
		return stopSelfAllowed;
		
	}


	private synchronized void setTimerForStopSelf() {
		
		int delay = getSharedPreferences(VGDRM_PREFERENCES, MODE_PRIVATE).getInt("WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS", this.DEFAULT_AUTOMATIC_SHUTDOWN_DELAY_SECONDS);
		
		// A stored preference can only lengthen the delay; any value below 300 seconds, including
		// zero or negative, is raised to 300.
		if (delay < this.DEFAULT_AUTOMATIC_SHUTDOWN_DELAY_SECONDS) {
			delay = this.DEFAULT_AUTOMATIC_SHUTDOWN_DELAY_SECONDS; // at least 5 minutes for automatic shutdown
		}
		
		// Any earlier executor is cancelled before a new one is made, so at most one stop task is
		// pending at a time.
		if (exec != null) {
			exec.shutdownNow();
			exec = null;
		}
		
		exec = Executors.newSingleThreadScheduledExecutor();

		exec.schedule(this.stopSelfTask, delay, TimeUnit.SECONDS);
		
	}
	
	Runnable stopSelfTask = new Runnable(){

		@Override
		public void run() {
			synchronized (VGDrmBaseService.this) {
				if (!isbound) {
					// make sure the scheduled stop was not cancelled in the meantime
					if ((exec == null) || (!exec.isShutdown())) {
						stopSelf();
					}
				} //else - a binding occurred in the meantime
			}
		}
	};


	/**
	 * This method will remove all listeners and unload the DRM internal library.
	 * It is aimed to be called either
	 *  - when there source of the service, i.e. where the service was started to be binding from,  
	 *  is no longer Active (onDestroy), or 
	 *  - when the DRM init has failed.
	 *  
	 * In this method resources shared by all sessions are freed, therefore DRM cannot 
	 * be used afterwards
	 */
	synchronized void shutDownAndRemoveListeners() {
		// remove listeners which were added in onCreate method:
		removeStatusListener();

		removeSoftwareUpgradeListener();

		VGDrmOTTDownloaderImpl.shutDown();

		VGDrmHomeNetworkDownloaderImpl.shutDown();

		VGDrmLocalCatalogImpl.shutDown();

		VGDrmSecureSessionManager sessionManager = VGDrmSecureSessionManager.getInstance(false);
		if (sessionManager != null) {
			sessionManager.shutDown();
		}

		VGDrmViewingSessionManager viewSessionManager = VGDrmViewingSessionManager.getInstance(false);
		if (viewSessionManager != null) {
			viewSessionManager.shutDown();
		}

		// Note that if DRM init has failed, the remaining operations should not be handled:
		VGDrmDebug.log(CLASS_NAME, "shutDownAndRemoveListeners: drmStatus = " + drmStatus);
		// Download listeners are registered only in handleInitSucess, so they are removed only
		// when the status shows that path ran.
		if (drmStatus == DRM_STATUS_INITIALIZED) {
			removeDownloadProgressListener();

			removeDownloadStateChangeListener();
		}

		// run shut down only if it was initialized (or tried to be initialize but failed):
		if (drmStatus == DRM_STATUS_INITIALIZED || drmStatus == DRM_STATUS_INIT_ERROR) {
			shutDownDrm();
			VGDrmBaseService.instance = null;
		}

		// release the power manager held when DRM init success was sent
		if (drmWakeLock != null) {
			drmWakeLock.release();
			drmWakeLock = null;
		}
	}
	
	/**
	 * This method handles the result of the DRM initialization, and according to this result,
	 * notifies the DRM user either that the DRM has been initialized successfully, or of a failure during init.
	 *  
	 * 
	 * @param statusAndErrorCode - The result status of the DRM init. 
	 * List of expected error codes/status: 
	 * 		0 (VGDRM_NO_ERROR) - Init was successfully completed, and DRM is ready for use
	 * 		Whatever error code is received in the VGDrmInitAsyncTask#doInBackground method,
	 * 		e.g.: VGDRM_ERROR_INTERNAL_ERROR_0xXXX
	 */
	void handleInitStatus(int statusAndErrorCode) {
		// 2114978302 (configuration file not found on SD card) is neither treated as a failure nor as a success
		if (statusAndErrorCode != 2114978302 && statusAndErrorCode != 0) {
			// The code 2114978302 and 0 both skip the failure path, so the service keeps running;
			// only 0 sets the status to initialized, registers download listeners and takes the
			// wake lock.
			handleInitFailure();
		} else if (statusAndErrorCode == 0) {
			handleInitSucess(statusAndErrorCode);
		}

		// Notify whoever application it was that initialized the DRM.
		notifyApplicationListener(statusAndErrorCode);

		// The listener is used for one init result only; later results go out as local broadcasts.
		removeOnInitializationListener();
	}

	static void setOnInitializationListener(VGDrmOnInitializationListener listener) {
		initListener = listener;
	}

	static void removeOnInitializationListener() {
		initListener = null;
	}

	/**
	 * 
	 * @param statusAndErrorCode will always be 0, VGDRM_NO_ERROR.
	 */
	private void handleInitSucess(int statusAndErrorCode) {

		// The status is set before listeners are registered; their return codes are not checked.
		this.drmStatus = DRM_STATUS_INITIALIZED;
		
		registerDownloadProgressListener();
		registerDownloadStateChangeListener();

		// Acquire partial wakelock that will only be released upon shutting down the service
		// By doing this, the device will not enter sleep mode while the DRM is initialized 
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		drmWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASS_NAME + " WAKELOCK");

		drmWakeLock.acquire();
	}
	
	/**
	 *
	 * This method is invoked when any step of the DRM initialization has failed.
	 * 
	 */
	private void handleInitFailure() {
		this.drmStatus = DRM_STATUS_INIT_ERROR;
		
		// Stop the service's lifecycle 
		stopSelf();
		
	}
	
	/**
	 * This method notifies the *activity object* that started the service (if such object exists)
	 * about the status of the service initialization.
	 * The notification is sent only upon DRM init ends (success, failure) receiving the event to Handle DRM Error.
	 * 
	 * @param statusAndErrorCode - will in this point always be VGDRM_NO_ERROR, unless the init failed
	 */
	private void notifyApplicationListener(int statusAndErrorCode){
		if (initListener != null) {
			VGDrmDebug.log(CLASS_NAME, "notifyApplicationListener: Notifying application's listener...");
			// An application listener, when set, takes the place of the broadcast; both are never
			// sent for one result.
			initListener.onInitializationResult(statusAndErrorCode);
		}else{
			VGDrmDebug.log(CLASS_NAME, "notifyApplicationListener: Application's listener is null, therefore sending a broadcast intent...");
			// Listener is null - no activity started the service (probably started the service and it died)
			// therefore, notify everybody about the fact that the service has been bound
			// it so that applications that have registered will receive this message through broadcast.
			
			
			Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
			intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_SERVICE_BINDING");				
					
			final String sdState;
			// Here too 2114978302 is reported like success with status 0, and only those two codes
			// carry the external storage state; any other code is sent as status 1 with the raw
			// code as extended status.
			if ((statusAndErrorCode == 2114978302) || (statusAndErrorCode == 0)) {
				sdState = Environment.getExternalStorageState();
				intent.putExtra("serviceInitStatus", 0);
				intent.putExtra("serviceInitExtendedStatus", 0);
				intent.putExtra("sdMountStateDuringInit", sdState);
			} else {
				intent.putExtra("serviceInitStatus", 1);
				intent.putExtra("serviceInitExtendedStatus", statusAndErrorCode);
			}
			
			// Send the intent using the Local Broadcast Manager to ensure no external process will be able to access this intent:
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			
		}
	}
	

	
	// ////////////////////////////////////////////////////////////////////////
	// JAVA Helper Functions///////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	private void removeNetworkReceiver() {
		unregisterReceiver(mConnReceiver);
	}

	private int registerNetworkReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);		
		mConnReceiver = new NetworkReceiver();
		registerReceiver(mConnReceiver, intentFilter);
		return 0;
	}

	
	// setOsVersion
	private int setOsVersion() {
		return natSetAndroidOsVersion(Build.VERSION.SDK_INT);
	}
	
	private int setSdllPath() {
		
		String privatePath = getFilesDir().toString(); 

		// The directory is passed by path alone, with a null buffer and zero length.
		return natSetResourcePath(VGDrmBaseService.RESOURCE_TYPE_DIRECTORY, privatePath, VGDrmBaseService.SDLL_PATH, null, 0);
		
	}
	
	// setSignatureFilePath
	private int setSignatureFilePath() {
		int res = 1;
		int resId = getResources().getIdentifier(SIGNATURE_FILE, "raw", getPackageName());
		String signFile = getOutputFileName(resId);
		try {
			copyFromResToFS(resId, signFile);
		} catch (Exception e) {
			return res;
		}
		
		res = natSetResourcePath(RESOURCE_TYPE_FILE, signFile, "libvgc.bin", null, 0);
		return res;
	}

	// setConfigFilePath
	private int setConfigFilePath() {
		int res = 1;
		
		if (VGDrmBaseService.useConfigPropsFromSDCard) {
			File sdcardPath = Environment.getExternalStorageDirectory();
			// When reading from external storage the method returns 1, treated as failure by
			// onCreate, if the storage directory is missing; the file's own presence is not
			// checked here.
			if (sdcardPath != null && sdcardPath.exists()) {
				String configFileFullPath = sdcardPath.getAbsolutePath() + File.separator + "config.props";
				
				res = natSetResourcePath(RESOURCE_TYPE_FILE, configFileFullPath, "config.props", null, 0);
			}
		} else {
			int resId = getResources().getIdentifier(CONFIG_FILE, "raw", getPackageName());
			String configFile = getOutputFileName(resId);
			try {
				copyFromResToFS(resId, configFile);
			} catch (Exception e) {
				// A failed copy returns 1, which onCreate treats as an init failure and stops the
				// service.
				return res;
			}
			res = natSetResourcePath(RESOURCE_TYPE_FILE, configFile, "config.props", null, 0);
			
		}
		return res;
	}

	// setDRMAConfigFilePath
	private int setDRMAConfigFilePath() {
		int res = 1;
		int resId = getResources().getIdentifier(DRMA_CONFIG_FILE, "raw", getPackageName());
		String configFile = getOutputFileName(resId);
		try {
			copyFromResToFS(resId, configFile);
		} catch (Exception e) {
			return res;
		}
		res = natSetResourcePath(RESOURCE_TYPE_FILE, configFile, "vgdrm.cfg", null, 0);
		return res;
	}

	private int setDeviceType()
	{
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		VGDrmDebug.log(CLASS_NAME, "setDeviceType: widthPixels: " + dm.widthPixels + "  heightPixels: " + dm.heightPixels + "  xdpi: " + dm.xdpi + "  ydpi: " + dm.ydpi);
		// Diagonal in inches from pixels divided by dpi, floored; for example 1080x1920 at 480 dpi
		// gives sqrt(2.25² + 4²) ≈ 4.59, floored to 4, so phone.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
    		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
    		double screenInches = Math.floor(Math.sqrt(x+y));
    		
    		VGDrmDebug.log(CLASS_NAME, "setDeviceType: Screen inches : " + screenInches);
    		
    		// The size is floored before the test, so a 7.9-inch screen counts as 7 and is a
    		// tablet, while 6.99 counts as 6 and is a phone.
    		if(screenInches < VGDRM_TABLET_THRESHOLD_SIZE_INCHES)
    		{
    			natSetDeviceType(VGDRM_DEVICE_TYPE_PHONE);
    		}
    		else
    		{
    			natSetDeviceType(VGDRM_DEVICE_TYPE_TABLET);
    		}
    		return 0;
    		
	}
	
	// getOutputFile
	private String getOutputFileName(int resId) {

		String baseName = getResources().getString(resId);

		// Keeps only the last path segment of the resource's path, placed in the private files directory

		String fileName = baseName.substring(baseName.lastIndexOf("/") + 1);
		return getFilesDir().getPath() + File.separator + fileName;
	}
	
	// copyToFS
	private void copyFromResToFS(int resid, String fullFileName) throws Exception {

		InputStream is = null;

		OutputStream os = null;

		is = getResources().openRawResource(resid);

		os = new FileOutputStream(fullFileName);

		// The buffer size only limits each read; larger resources are copied in several chunks.
		byte[] buf = new byte[COPY_BUFFER_SIZE];

		int numRead;

		// The loop stops on a read returning 0 as well as on end of stream, which returns -1.
		while ((numRead = is.read(buf)) > 0) {
			os.write(buf, 0, numRead);
		}

		os.flush();
		os.close();
		is.close();
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// NATIVE METHODS//////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////
	native int natInitDrm();
	private native int natShutDownDrm();
	private native int natSetResourcePath(int pResType,String pResFullName,String pResName,byte[] pResBuffer,int pResLength);
	native int natRegisterListener(int pListenerType, Object pCallback);
	native int natRemoveListener(int pListenerType, Object pCallback);
	private native int natSetAndroidOsVersion(int osVer);
	private native int natSetDeviceType(long mDeviceType);
	
	// ///////////////////////////////////////////////////////////////////////
	// CALLBACK METHODS ///////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////
	
	private int registerStatusListener() {
		return natRegisterListener(VGDRM_LISTENER_TYPE_STATUS, this);
	}
	
	private void removeStatusListener() {
		natRemoveListener(VGDRM_LISTENER_TYPE_STATUS, this);
	}

	private int registerSoftwareUpgradeListener() {
		return natRegisterListener(VGDRM_LISTENER_TYPE_SOFTWARE_UPGRADE, this);
	}

	private void removeSoftwareUpgradeListener() {
		natRemoveListener(VGDRM_LISTENER_TYPE_SOFTWARE_UPGRADE, this);
	}

	private int registerDownloadProgressListener() {
		return natRegisterListener(VGDRM_LISTENER_TYPE_DOWNLOAD_PROGRESS, this);
	}
	
	private void removeDownloadProgressListener() {
		natRemoveListener(VGDRM_LISTENER_TYPE_DOWNLOAD_PROGRESS, this);
	}
	
	private int registerDownloadStateChangeListener() {
		return natRegisterListener(VGDRM_LISTENER_TYPE_DOWNLOAD_STATE_CHANGE, this);
	}
	
	private void removeDownloadStateChangeListener() {
		natRemoveListener(VGDRM_LISTENER_TYPE_DOWNLOAD_STATE_CHANGE, this);
	}
	
	
	private void shutDownDrm() {
		// The shutting-down status is visible to other threads through the volatile field while
		// the native call runs.
		this.drmStatus = DRM_STATUS_SHUTTING_DOWN;

		natShutDownDrm();
		
		this.drmStatus = DRM_STATUS_SHUT;
	}

	// //////////////////////////////////////////////////////////////////////
	/* DRM Callbacks */
	// //////////////////////////////////////////////////////////////////////
	
	
	@Override
	public synchronized void statusEventArrived(int extendedStatus,
			int statusError) {
		Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
		VGDrmStatusImpl statusObj = new VGDrmStatusImpl(extendedStatus, statusError);
		intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_STATUS");
		intent.putExtra("vgdrmStatusObj", statusObj);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	@Override
	public void softwareUpgradeEventArrived(int upgradeState) {
		Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
		intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_SOFTWARE_UPGRADE");
		intent.putExtra("softwareUpgradeStatus", upgradeState);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	@Override
	public void onDownloadProgress(long recordId, long availableKBytes,
			long totalKBytes, long availableMilliSec, long totalMilliSec) {
		VGDrmDownloadAsset downloadAsset = getDownloadAssetOptimized(recordId);
		if (downloadAsset != null) {
			Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
			intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS");
			intent.putExtra("downloadAssetObj", downloadAsset);
			intent.putExtra("availableKBytes", availableKBytes);
			intent.putExtra("size", totalKBytes);
			intent.putExtra("availableMilliSec", availableMilliSec);
			intent.putExtra("duration", totalMilliSec);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}
	
	private VGDrmDownloadAsset getDownloadAssetOptimized(long recordId) {
		// The last looked-up asset is reused while progress events keep naming the same record,
		// avoiding a catalog lookup per event; a different record id or a catalog exception
		// replaces or clears the cache.
		if ((this.lastDownloadAsset == null) || (this.lastDownloadAsset != null && this.lastDownloadAsset.getRecordId() != recordId)) {
			VGDrmCatalog catalog = VGDrmFactory.getInstance().getVGDrmLocalCatalog();
			
			if(catalog == null) {
				return null;
			}
			
			try {
				this.lastDownloadAsset = (VGDrmDownloadAsset) catalog.getAssetByRecordId(recordId);
			} catch (VGDrmCatalogException e) {
				// drop the cached asset
				this.lastDownloadAsset = null;
			}
		}
		
		return this.lastDownloadAsset;
	}
	
	@Override
	public void onDownloadStateChange(long recordId, int downloadState) {
		VGDrmDownloadAsset downloadAsset;
		
		VGDrmCatalog catalog = VGDrmFactory.getInstance().getVGDrmLocalCatalog();
		
		if(catalog == null) {
			return;
		}
		
		try {
			downloadAsset =  (VGDrmDownloadAsset) catalog.getAssetByRecordId(recordId);
			
			if (downloadAsset != null) {
				Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
				intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE");
				intent.putExtra("downloadAssetObj", downloadAsset);
				intent.putExtra("downloadState", downloadState);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				
			} else { 
				return;

			}
		} catch (VGDrmCatalogException e) {
			return;
		}
		
		// check what was the new state, and handle resetting/setting the timer
		VGDrmDownloadAsset.VGDrmDownloadState state = VGDrmDownloadAsset.VGDrmDownloadState.values()[downloadState];
		
		// A new download starting cancels any pending automatic stop, matching isStopSelfAllowed,
		// which refuses to stop while an asset is downloading or queued.
		if (state.equals(VGDrmDownloadAsset.VGDrmDownloadState.VGDRM_DOWNLOADING)) {
			// cancel timer
			synchronized (this) {
				if (exec != null) {
					exec.shutdownNow();
				}
			}
		} else if (state.equals(VGDrmDownloadAsset.VGDrmDownloadState.VGDRM_DOWNLOAD_COMPLETED)) {
			// set timer
			synchronized (this) {
				// The timer is armed after a completed download only if some client has bound
				// since creation, so a service only ever started, never bound, is not stopped by
				// downloads finishing.
				if (isStopSelfAllowed() && this.wasServiceEverBound) {
					setTimerForStopSelf();
				}
			}
		}
	}
}
