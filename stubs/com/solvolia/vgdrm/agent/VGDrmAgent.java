// Stands in for the native DRM agent (libvgc): the state and results its Robolectric shadows give the SDK.
package com.solvolia.vgdrm.agent;

import android.app.Application;
import android.util.Log;

import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;
import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;
import com.solvolia.vgdrm.api.generic.VGDrmStatusCodes;
import com.solvolia.vgdrm.api.security.VGDrmSecureSessionStatus;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * State sits in static fields under the class lock, and each entry point except openSecureSession
 * calls inProcess before touching it. initDrm and activateDevice settle their result under the
 * lock, return NO_ERROR at once and deliver the real result to a listener on a new thread.
 */
public final class VGDrmAgent {
	private static final String TAG = "VGDrmAgent";

	static final int NO_ERROR = 0;
	static final int INIT_RESOURCE_ALLOCATION_FAILED = -32505343;
	static final int INIT_CONFIG_FILE_NOT_FOUND = 2114978302;
	static final int ACTIVATION_WRONG_USERNAME_PASSWORD = -35651582;
	static final int ACTIVATION_COMMUNICATION_ERROR = -35651579;
	static final int ACTIVATION_REQUIRED = -35651576;
	static final int NETWORK_NOT_REACHABLE = 0;

	private static Application process;
	private static final Map<Integer, Object> listeners = new HashMap<Integer, Object>();
	private static final Map<String, String> resources = new HashMap<String, String>();
	private static VGDrmOnActivationListener activationListener;
	private static Integer lastNetworkStatus;
	private static boolean activated;
	private static int lastProximityStatus;

	/** The agent's state lasts as long as the app's process: a new Application starts it afresh. */
	private static void inProcess() {
		if (process != RuntimeEnvironment.getApplication()) {
			process = RuntimeEnvironment.getApplication();
			listeners.clear();
			resources.clear();
			activationListener = null;
			lastNetworkStatus = null;
			activated = false;
			lastProximityStatus = VGDrmSecureSessionStatus.VGDRM_PROXIMITY_INFO_NOT_AVAILABLE;
		}
	}

	static synchronized int setResourcePath(String name, String fullName) {
		inProcess();
		resources.put(name, fullName);
		return NO_ERROR;
	}

	static synchronized int registerListener(int type, Object callback) {
		inProcess();
		listeners.put(type, callback);
		return NO_ERROR;
	}

	static synchronized int removeListener(int type) {
		inProcess();
		listeners.remove(type);
		return NO_ERROR;
	}

	/** Checks the files it was given and answers the initialization listener from its own thread. */
	static int initDrm() {
		final int result;
		final VGDrmOnInitializationListener listener;
		synchronized (VGDrmAgent.class) {
			inProcess();
			// A missing private path, libvgc.bin or vgdrm.cfg takes precedence over a missing
			// config.props.
			if (!exists(resources.get("SM_RESOURCE_NAME_PRIVATE_PATH")) || !exists(resources.get("libvgc.bin"))
					|| !exists(resources.get("vgdrm.cfg"))) {
				result = INIT_RESOURCE_ALLOCATION_FAILED;
			} else if (!exists(resources.get("config.props"))) {
				result = INIT_CONFIG_FILE_NOT_FOUND;
			} else {
				result = NO_ERROR;
			}
			listener = (VGDrmOnInitializationListener) listeners.get(1);
		}
		Log.d(TAG, "initDrm: " + result);
		answer(new Runnable() {
			public void run() {
				listener.onInitializationResult(result);
			}
		});
		return NO_ERROR;
	}

	/** Activates with a user's cmCredentials and answers the activation listener from its own thread. */
	static int activateDevice(final String username, final String password) {
		final int result;
		final VGDrmOnActivationListener listener;
		synchronized (VGDrmAgent.class) {
			inProcess();
			if (isConnectionRequired()) {
				result = ACTIVATION_COMMUNICATION_ERROR;
			} else if (VGDrmHeadEnd.isValidCredentials(username, password)) {
				activated = true;
				result = NO_ERROR;
			} else {
				result = ACTIVATION_WRONG_USERNAME_PASSWORD;
			}
			listener = activationListener;
		}
		Log.d(TAG, "activateDevice: " + result);
		answer(new Runnable() {
			public void run() {
				listener.onActivationResult(result, 0);
			}
		});
		return NO_ERROR;
	}

	static synchronized int setActivationListener(VGDrmOnActivationListener listener) {
		inProcess();
		activationListener = listener;
		return NO_ERROR;
	}

	static synchronized int deactivateDevice() {
		inProcess();
		if (!activated) {
			return ACTIVATION_REQUIRED;
		}
		activated = false;
		return NO_ERROR;
	}

	static synchronized boolean isDeviceActivated() {
		inProcess();
		return activated;
	}

	/** No licence server stands behind the agent: a refresh of viewing rights always fails. */
	static synchronized int refreshViewingRights() {
		inProcess();
		return activated ? VGDrmStatusCodes.VGDRM_STATUS_DRM_SERVER_CONNECTION_PROBLEM : ACTIVATION_REQUIRED;
	}

	/** No in-home peer answers the agent: a secure session does not open and a proximity check fails. */
	static int openSecureSession() {
		return VGDrmSecureSessionStatus.VGDRM_SECURE_SESSION_PAYLOAD_HOME_DEVICE_DOES_NOT_EXIST;
	}

	static synchronized int doProximity() {
		inProcess();
		lastProximityStatus = VGDrmSecureSessionStatus.VGDRM_PROXIMITY_STATUS_FAIL;
		return lastProximityStatus;
	}

	static synchronized int getLastProximityStatus() {
		inProcess();
		return lastProximityStatus;
	}

	static synchronized boolean isConnectionRequired() {
		inProcess();
		// A status never reported counts as reachable; only a reported 0 makes a connection
		// required.
		return lastNetworkStatus != null && lastNetworkStatus == NETWORK_NOT_REACHABLE;
	}

	static synchronized int notifyNetworkStatus(int status) {
		inProcess();
		lastNetworkStatus = status;
		return NO_ERROR;
	}

	private static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	private static void answer(Runnable callback) {
		new Thread(callback, TAG).start();
	}
}
