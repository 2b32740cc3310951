package com.solvolia.cox.tvconnect.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.solvolia.cox.tvconnect.middleware.data.User;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CTVCMiddlewareTest extends MiddlewareTestBase {

	@Test
	public void setupLoadsConfigAndAgreements() throws Exception {
		assertEquals(0, setup());
		assertEquals("Residential", mw.getCurrentService());
		assertTrue(new String(Files.readAllBytes(new File(mw.getFilesDir(), "eula.txt").toPath())).startsWith("END USER LICENSE"));
		assertEquals(1.0f, prefs().getFloat("PrivacyAgreementVersion", 0), 0);
	}

	@Test
	public void loginStoresUserDvrsAndEntitlements() throws Exception {
		setup();
		assertEquals(0, login("jsmith", "tvconnect1"));

		User user = mw.getCurrentUser();
		assertEquals("cm-jsmith", user.getCmUsername());
		assertEquals(4001, user.getLineupId());
		assertEquals("007", user.getSiteId());
		assertTrue(mw.getInHome());
		assertEquals("Residential", mw.getAutoLoginService());
		assertNotNull(prefs().getString("saToken", null));
		assertNotNull(DatabaseManager.getInstance().getDvr("0019A6B3C401"));
		assertNull(DatabaseManager.getInstance().getDvr("0019A6B3C402"));
		assertTrue(mw.checkEntitlementForSourceId(1004));
		assertFalse(mw.checkEntitlementForSourceId(1005));
	}

	@Test
	public void businessLoginUsesTheBusinessConfiguration() throws Exception {
		setup();
		Result r = new Result();
		mw.login(mw.getServiceTypes()[1], "acafe", "business1", r, false);
		assertEquals(0, r.await());
		assertEquals("Business", mw.getAutoLoginService());
		assertNotNull(mw.getPrefConfigProperty("brandingLogoUrl"));
	}

	@Test
	public void errorsAreLoggedToTheServer() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		mw.logErrorToServer("error", "Error: 900");
		assertEquals("Error: 900", server.eventLog.get(0).get("logMessage").asText());
	}

	@Test
	public void autoLoginWithATokenTheServerDroppedGives1002() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		// a restarted server knows none of the tokens it issued before
		server.stop();
		server = new BackendServer(new File("stubs/backend")).start();
		assertEquals(1002, autoLogin());
	}

	@Test
	public void resumeWithinTheInactivityTimeoutKeepsTheSession() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		mw.pauseMiddleware();
		Result r = new Result();
		mw.resumeMiddleware(r);
		assertEquals(0, r.await());
	}

	private int autoLogin() throws Exception {
		Result r = new Result();
		mw.login(null, null, null, r, true);
		return r.await();
	}

	private SharedPreferences prefs() {
		return mw.getSharedPreferences("tvcSPreferences", 0);
	}
}
