/*
 * Tests DRM binding and activation through the middleware, in the order the tests follow: setup,
 * login, bind, then activate. bind() has the middleware bind the SDK controller to a plain
 * activity. It then creates the DRM service from the start intent recorded on mw, as Android
 * would, and waits for the broadcast that carries the init status. activate() waits for the
 * activation callback. The callback fields are volatile because the callbacks write them while
 * waitFor polls them.
 */
package com.solvolia.cox.tvconnect.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;
import com.solvolia.vgdrm.impl.base.VGDrmBaseService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The DRM jobs through the middleware's calls, as LoginActivity makes them. */
@RunWith(RobolectricTestRunner.class)
public class CTVCMiddlewareDrmTest extends MiddlewareTestBase {
	/**
	 * A fresh controller per test instance, taken from the SDK factory.
	 */
	private final VGDrmController drm = VGDrmFactory.getInstance().getVGDrmController();
	/**
	 * Null until bind() runs; the service is destroyed after the test.
	 */
	private ServiceController<VGDrmBaseService> service;
	/**
	 * Null until the bind status broadcast arrives; bind() polls it to know when binding has
	 * finished.
	 */
	private volatile Integer initStatus;
	private volatile Boolean activated;
	private NDSError activationError;

	private final BroadcastReceiver bindStatusReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra reads as 1, so only an explicit 0 counts as a
			// successful init.
			initStatus = intent.getIntExtra("serviceInitStatus", 1);
		}
	};

	/**
	 * Does nothing; bindDrmToActvity only needs a connection object to pass along.
	 */
	private final ServiceConnection servConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private final CTVCMiddlewareInterface.CTVCMiddlewarDrmInterface drmCallback = new CTVCMiddlewareInterface.CTVCMiddlewarDrmInterface() {
		public void drmActivationCallaback(boolean successful, NDSError error) {
			// The error is written before the volatile flag. A reader that sees the flag as
			// non-null therefore also sees the error.
			activationError = error;
			activated = successful;
		}
	};

	@After
	public void destroyService() {
		// Null when a test never reached bind().
		if (service != null) {
			service.destroy();
		}
	}

	/** Binds as LoginActivity does; the host's part: Android creates the service the SDK started. */
	private int bind() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(mw.bindDrmToActvity(drm, activity, servConn, bindStatusReceiver));
		// Android would create the service the SDK started; here it is built from that start
		// intent, and create() runs its onCreate.
		service = Robolectric.buildService(VGDrmBaseService.class, shadowOf(mw).getNextStartedService()).create();
		waitFor(() -> initStatus != null);
		return initStatus;
	}

	private boolean activate() throws Exception {
		mw.activateDrm(drm, drmCallback);
		waitFor(() -> activated != null);
		return activated;
	}

	@Test
	public void bindReportsTheInitResult() throws Exception {
		// A status of 0 means the service initialised.
		assertEquals(0, bind());
	}

	@Test
	public void activationWithTheInHomeUsersCmCredentials() throws Exception {
		assertEquals(0, setup());
		assertEquals(0, login("jsmith", "tvconnect1"));
		assertEquals(0, bind());
		// Precondition for activation: the user is in home with the entitlement, and the device
		// starts out not activated.
		assertTrue(mw.getInHome() && mw.getCurrentUser().getiAOEntitlement());
		assertFalse(drm.isDeviceActivated());

		assertTrue(activate());
		assertTrue(drm.isDeviceActivated());
	}

	@Test
	public void activationWithWrongCredentialsGivesTheActivationError() throws Exception {
		assertEquals(0, setup());
		assertEquals(0, login("jsmith", "tvconnect1"));
		assertEquals(0, bind());
		// Replacing the user's CM password before activation makes activation fail with the
		// wrong-credentials code.
		mw.getCurrentUser().setCmPassword("cm-wrong");

		assertFalse(activate());
		assertEquals(NDSErrorCode.DRMActivationFailedWrongUsernamePassword, activationError.getNDSErrorCode());
		assertFalse(drm.isDeviceActivated());
	}

	@Test
	public void logoutDeactivatesTheDevice() throws Exception {
		assertEquals(0, setup());
		assertEquals(0, login("jsmith", "tvconnect1"));
		assertEquals(0, bind());
		assertTrue(activate());

		// Logout deactivates an activated device. The second logout checks that logging out an
		// already deactivated device runs without error.
		mw.logout();
		assertFalse(drm.isDeviceActivated());
		// not activated: logout does not deactivate again
		mw.logout();
	}
}
