/*
 * Exercises CdtMisc login and logout against the test server. It covers the status codes a
 * registered listener receives, the refusal of a second login, finding the server through SRV when
 * no host is given, and the refusal of missing or wrong credentials. Each test logs out at its
 * end, because the connection behind CdtMisc.getConnection is shared.
 */
package com.cisco.thirdwave.conductor.clientSDK.misc;

import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.DOMAIN;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.HOST;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PASSWORD;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PORT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.thirdwave.conductor.clientSDK.ProsodyServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPException;
import org.junit.BeforeClass;
import org.junit.Test;

public class CdtMiscTest {
	@BeforeClass
	public static void server() throws Exception {
		ProsodyServer.start();
	}

	@Test
	public void logsInTellsTheListenerAndLogsOut() throws Exception {
		List<CdtMisc.ConnectionStatusCode> codes = new CopyOnWriteArrayList<CdtMisc.ConnectionStatusCode>();
		CdtMisc misc = new CdtMisc();
		misc.registerConnectionListener(codes::add);
		misc.login(DOMAIN, HOST, PORT, "alice", PASSWORD);
		// Without a resource argument, the login takes a resource that begins with android.
		assertTrue(CdtMisc.getConnection().getUser().startsWith("alice@cdt.test/android"));
		try {
			misc.login(DOMAIN, HOST, PORT, "alice", PASSWORD);
			fail();
		} catch (Exception e) {
			assertEquals("Already logged in to server", e.getMessage());
		}
		misc.logout();
		assertFalse(CdtMisc.getConnection().isConnected());
		// Login and logout yield exactly SUCCESSFUL and then ClOSED, and the refused second login
		// adds no code.
		assertEquals(Arrays.asList(CdtMisc.ConnectionStatusCode.SUCCESSFUL, CdtMisc.ConnectionStatusCode.ClOSED), codes);
	}

	@Test
	public void findsTheServerBySrvWhenNoHostIsGiven() throws Exception {
		CdtMisc misc = new CdtMisc();
		// A null host and port 0 make the login find the server through the domain's SRV records,
		// which lead to PORT.
		misc.login(DOMAIN, null, 0, "bob", PASSWORD, "srv");
		assertEquals("bob@cdt.test/srv", CdtMisc.getConnection().getUser());
		assertEquals(PORT, CdtMisc.getConnection().getPort());
		misc.logout();
	}

	@Test
	public void refusesMissingOrWrongCredentials() throws Exception {
		CdtMisc misc = new CdtMisc();
		try {
			misc.login(DOMAIN, HOST, PORT, "alice", null);
			fail();
		} catch (Exception e) {
			assertEquals("Illegal username or password", e.getMessage());
		}
		try {
			misc.login(DOMAIN, HOST, PORT, "alice", "wrong");
			fail();
		} catch (XMPPException e) {
			// After a wrong password the connection object still exists but is not authenticated.
			assertFalse(CdtMisc.getConnection().isAuthenticated());
		}
		misc.logout();
	}
}
