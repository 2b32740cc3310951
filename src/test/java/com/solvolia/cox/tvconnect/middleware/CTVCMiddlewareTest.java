/*
 * Tests the middleware against the stub back end: setup loads the remote configuration and
 * agreement files, and login stores the user, DVRs and entitlements. Further tests cover
 * auto-login, stored settings, error logging and resume. Tests that change the server's
 * residential configuration go through configuration(). It deep-copies that configuration before
 * the first change, and restoreConfiguration copies the saved fields back after the test. setup(),
 * login(), mw and Result come from the base class.
 */
package com.solvolia.cox.tvconnect.middleware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvolia.cox.tvconnect.middleware.data.DVR;
import com.solvolia.cox.tvconnect.middleware.data.User;
import com.solvolia.cox.tvconnect.middleware.data.UserSetting;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;
import com.solvolia.cox.tvconnect.middleware.util.CSLDataManager;
import com.solvolia.cox.tvconnect.middleware.util.CoxHttpClient;
import com.solvolia.cox.tvconnect.middleware.util.RemoteConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CTVCMiddlewareTest extends MiddlewareTestBase {

	/**
	 * Null until a test first calls configuration(). JUnit makes a new instance for each test, so
	 * each test saves its own copy.
	 */
	private ObjectNode savedConfiguration;

	/** The server's residential configuration; what a test changes in it is put back after the test */
	private ObjectNode configuration() {
		// The copy is taken before the first change, so it holds the configuration as the test
		// found it.
		if (savedConfiguration == null) savedConfiguration = server.configuration("residential").deepCopy();
		return server.configuration("residential");
	}

	@After
	public void restoreConfiguration() {
		// Copies each saved field back onto the server's live configuration node.
		if (savedConfiguration != null) server.configuration("residential").setAll(savedConfiguration);
	}

	@Test
	public void setupLoadsConfigAndAgreements() throws Exception {
		assertEquals(0, setup());
		assertEquals("Residential", mw.getCurrentService());
		// Setup writes the EULA into the app's files directory.
		assertTrue(new String(Files.readAllBytes(new File(mw.getFilesDir(), "eula.txt").toPath())).startsWith("END USER LICENSE"));
		assertEquals(1.0f, prefs().getFloat("PrivacyAgreementVersion", 0), 0);
	}

	@Test
	public void aFailedAgreementDownloadKeepsTheSavedAgreements() throws Exception {
		setup();
		byte[] eula = Files.readAllBytes(new File(mw.getFilesDir(), "eula.txt").toPath());
		byte[] privacy = Files.readAllBytes(new File(mw.getFilesDir(), "privacy.txt").toPath());
		// Raised versions make setup download the agreements again, this time from a URL that
		// fails.
		configuration().put("EULAVersion", "2.0").put("PrivacyAgreementVersion", "2.0");
		configuration().put("GoogleStoreEULAURL", BackendServer.BASE + "/gone").put("PrivacyAgreementURL", BackendServer.BASE + "/gone");
		setup();
		// After the failed download, both saved files must be byte-for-byte the same.
		assertArrayEquals(eula, Files.readAllBytes(new File(mw.getFilesDir(), "eula.txt").toPath()));
		assertArrayEquals(privacy, Files.readAllBytes(new File(mw.getFilesDir(), "privacy.txt").toPath()));
	}

	@Test
	public void setupWithItsCallbackRemovedEndsQuietly() throws Exception {
		Result r = new Result();
		RemoteConfigManager config = new RemoteConfigManager(mw);
		config.setupConfig(r);
		// The callback is removed before the queued tasks run, so it is never called and
		// successful stays null.
		config.removeSetupCallback();
		waitForTasks();
		assertNull(r.successful);
	}

	@Test
	public void aClockBodyThatIsNoNumberGivesNoServerTime() throws Exception {
		// The clock URL now returns the EULA text, which is not a number, so the server time and
		// the client offset both stay 0.
		configuration().put("clockURL", BackendServer.BASE + "/eula");
		setup();
		assertEquals(0, mw.getServerTime());
		assertEquals(0, mw.getClientOffset());
	}

	@Test
	public void loginStoresUserDvrsAndEntitlements() throws Exception {
		setup();
		// The expected values below come from the stub back end's data for this user.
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
	public void aDvrWithNullValuesKeepsItsOtherFields() throws Exception {
		// A JSON null in some fields must not stop the other fields from being read.
		DVR dvr = new DVR().fromJson(new JSONObject("{\"occurrence\":null,\"ccmac\":\"0019A6B3C403\",\"csllineupId\":null,\"dvr\":true,\"name\":\"Den\"}"));
		assertEquals("0019A6B3C403", dvr.getCcMac());
		assertTrue(dvr.getDvr());
		assertEquals("Den", dvr.getName());
	}

	@Test
	public void entitlementsStayWhileTheEntitlementServerIsDown() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		// Port 0 lets the system choose a free port. Each request gets status 503 with no body, as
		// length -1 means no body.
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		down.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
		down.start();
		((ObjectNode) configuration().get("login")).put("entitlementUrl", "http://127.0.0.1:" + down.getAddress().getPort() + "/entitlements");
		try {
			// Setup reloads the configuration, so the login step uses the unreachable entitlement
			// URL.
			setup();
			assertEquals(0, autoLogin());
		} finally {
			// Runs in finally so the throwaway server also stops when an assertion fails.
			down.stop(0);
		}
		// The entitlements stored by the first login are still there after the auto-login that
		// could not reach the entitlement server.
		assertTrue(DatabaseManager.getInstance().getUser("jsmith").getHasEntitlements());
	}

	@Test
	public void userSettingsAreStoredWithTheUser() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		User user = DatabaseManager.getInstance().getUser("jsmith");
		user.setSettings(new UserSetting());
		user.getSettings().setLastPlayedChannelSourceId(1004);
		// Adding the existing user again stores its new settings; the read back then finds the
		// saved channel id.
		DatabaseManager.getInstance().addUser(user);
		assertEquals(Long.valueOf(1004), DatabaseManager.getInstance().getUser("jsmith").getSettings().getLastPlayedChannelSourceId());
	}

	@Test
	public void theEventsUrlReachesTheLineupsListings() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		// 4001 is the lineup id that login stored for this user.
		String url = CSLDataManager.getEventsUrl(201, 4001, "2024-01-01T00:00:00Z", "2024-01-01T12:00:00Z", null);
		assertEquals(200, CoxHttpClient.getJson(url).getStatusLine().getStatusCode());
	}

	@Test
	public void businessLoginUsesTheBusinessConfiguration() throws Exception {
		setup();
		Result r = new Result();
		// The second service type, logged in with its own credentials.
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
		// The stub server records each logged event, and the first entry must hold this message.
		assertEquals("Error: 900", server.eventLog.get(0).get("logMessage").asText());
	}

	@Test
	public void autoLoginWithATokenTheServerDroppedGives1002() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		// a restarted server knows none of the tokens it issued before
		server.stop();
		// The new server instance has none of the earlier tokens, so auto-login must fail with
		// code 1002.
		server = new BackendServer(new File("stubs/backend")).start();
		assertEquals(1002, autoLogin());
	}

	@Test
	public void resumeWithinTheInactivityTimeoutKeepsTheSession() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		// Resuming straight after pausing stays within the inactivity timeout, so the resume must
		// report 0.
		mw.pauseMiddleware();
		Result r = new Result();
		mw.resumeMiddleware(r);
		assertEquals(0, r.await());
	}

	private int autoLogin() throws Exception {
		Result r = new Result();
		// A null service and null credentials with the auto flag set make login use what the
		// earlier login saved.
		mw.login(null, null, null, r, true);
		return r.await();
	}

	private SharedPreferences prefs() {
		// The middleware's own preferences file, opened in private mode.
		return mw.getSharedPreferences("tvcSPreferences", 0);
	}
}
