package com.solvolia.vgdrm.impl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solvolia.vgdrm.api.base.VGDrmBaseException;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VGDrmControllerImplTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final VGDrmController drm = VGDrmFactory.getInstance().getVGDrmController();
	/**
	 * Filled by the receiver and listener; await polls them.
	 */
	private final List<Intent> initResults = new ArrayList<Intent>();
	private final List<Integer> activationResults = new ArrayList<Integer>();
	private ServiceController<VGDrmBaseService> service;

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private final VGDrmOnActivationListener activationListener = new VGDrmOnActivationListener() {
		public void onActivationResult(int status, int extendedStatus) {
			activationResults.add(status);
		}
	};

	@Before
	public void setUp() {
		IntentFilter filter = new IntentFilter(VGDrmController.VGDRM_ACTION_NOTIFICATION);
		// Only the binding category's notifications are caught, through local broadcasts.
		filter.addCategory(VGDrmController.VGDRM_CATEGORY_SERVICE_BINDING);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				initResults.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		if (service != null) {
			// Set only after a bind; destroyed so the next test creates its own service.
			service.destroy();
		}
	}

	/** Binds as an app does, and does the host's part: Android creates the service the SDK started. */
	private Intent bindAndAwaitInit() throws InterruptedException {
		drm.bindVGDrmService(app, connection);
		// Robolectric records the started service without creating it; the test builds it from
		// that intent.
		service = Robolectric.buildService(VGDrmBaseService.class, shadowOf(app).getNextStartedService()).create();
		await(initResults);
		return initResults.get(0);
	}

	private void await(List<?> results) throws InterruptedException {
		// Gives up after 10 seconds.
		long deadline = System.currentTimeMillis() + 10000;
		while (results.isEmpty()) {
			if (System.currentTimeMillis() > deadline) {
				fail("no result from the DRM service");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void aSecondBindIsAnsweredFromTheServiceState() throws Exception {
		assertEquals(0, bindAndAwaitInit().getIntExtra(VGDrmController.VGDRM_EXTRA_SERVICE_INIT_STATUS, 1));
		assertEquals(VGDrmBaseService.DRM_STATUS_INITIALIZED, VGDrmBaseService.getInstance().getDrmStatus());

		// Cleared so await waits for the second bind's broadcast.
		initResults.clear();
		// No service is built again: the answer must come from the running one.
		drm.bindVGDrmService(app, connection);
		await(initResults);
		assertEquals(0, initResults.get(0).getIntExtra(VGDrmController.VGDRM_EXTRA_SERVICE_INIT_STATUS, 1));
	}

	@Test
	public void aFailedInitIsBroadcastToo() throws Exception {
		// the configuration is to come from external storage, which is not mounted
		VGDrmBaseService.useConfigPropsFromSDCard = true;
		try {
			// The directory is removed so the configuration cannot be read; assertTrue fails if
			// the delete did not happen.
			assertTrue(Environment.getExternalStorageDirectory().delete());
			Intent result = bindAndAwaitInit();
			// Default 0, so a broadcast without the extra fails the test.
			assertEquals(1, result.getIntExtra(VGDrmController.VGDRM_EXTRA_SERVICE_INIT_STATUS, 0));
			assertEquals(VGDrmBaseService.DRM_STATUS_INIT_ERROR, VGDrmBaseService.getInstance().getDrmStatus());
		} finally {
			// The flag is static, so it is reset even when an assertion fails.
			VGDrmBaseService.useConfigPropsFromSDCard = false;
		}
	}

	@Test
	public void deactivationIsRefusedWhenNotActivated() {
		assertFalse(drm.isDeviceActivated());
		try {
			drm.deactivateDevice();
			fail("deactivated a device that is not activated");
		} catch (VGDrmBaseException expected) {
		}
	}

	@Test
	public void activationFailsWithoutNetwork() throws Exception {
		bindAndAwaitInit();
		assertFalse(drm.isConnectionRequired());
		// The idle delivers the broadcast before the next check.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drm.isConnectionRequired());

		drm.setOnActivationListener(activationListener);
		drm.activateDevice(0, "cm-jsmith", "cm-7Qx2-jsmith", VGDrmController.VGDrmActivationReason.VGDRM_ACTIVATION_REASON_NEW_DEVICE,
				"Kindle Fire", VGDrmController.VGDrmActivationType.VGDRM_ACTIVATION_TYPE_NORMAL);
		await(activationResults);
		assertEquals(-35651579, (int) activationResults.get(0));
		assertFalse(drm.isDeviceActivated());
	}
}
