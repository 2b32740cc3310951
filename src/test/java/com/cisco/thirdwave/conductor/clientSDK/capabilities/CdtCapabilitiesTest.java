/*
 * Logs alice in through CdtMisc and bob through plain Smack on the test server, then checks
 * CdtCapabilities from both sides. It covers the features and identity kept for alice's own JID,
 * the features learned from a peer's entity caps presence, and the exception messages for repeated
 * or malformed features. Both connections are shared by the tests and closed once after them.
 */
package com.cisco.thirdwave.conductor.clientSDK.capabilities;

import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.DOMAIN;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.HOST;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PASSWORD;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PORT;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.thirdwave.conductor.clientSDK.ProsodyServer;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.caps.EntityCapsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CdtCapabilitiesTest {
	private static final String BOB = "bob@cdt.test/caps";
	private static XMPPConnection bob;

	@BeforeClass
	public static void login() throws Exception {
		ProsodyServer.start();
		// The tests reach alice's connection through the static CdtMisc.getConnection, and this
		// login is what sets it.
		new CdtMisc().login(DOMAIN, HOST, PORT, "alice", PASSWORD, "caps");
		bob = ProsodyServer.connect("bob", "caps");
	}

	@AfterClass
	public static void logout() {
		CdtMisc.getConnection().disconnect();
		bob.disconnect();
	}

	@Test
	public void keepsItsOwnFeaturesAndLearnsAPeersFromItsCaps() throws Exception {
		CdtCapabilities caps = new CdtCapabilities();
		caps.addFeature("urn:test:alice");
		caps.setIdentity("client", "tv", "phone");
		// Alice's own capabilities are looked up by the full JID of the logged-in connection.
		CdtCapabilities.CdtCapsInfo own = caps.getCapsInfo(CdtMisc.getConnection().getUser());
		assertTrue(own.getFeatures().contains("urn:test:alice"));
		assertEquals("tv", own.getIdentityName());
		assertEquals("phone", own.getIdentityType());
		caps.removeFeature("urn:test:alice");
		assertFalse(caps.getCapsInfo(CdtMisc.getConnection().getUser()).getFeatures().contains("urn:test:alice"));

		// bob's client sends XEP-0115 caps with his presence
		EntityCapsManager bobCaps = EntityCapsManager.getInstanceFor(bob);
		// Hooks bob's caps manager onto his connection before he sends his presence.
		bobCaps.addPacketListener(bob);
		bobCaps.addFeature("urn:test:bob");
		Presence presence = new Presence(Presence.Type.available);
		presence.setTo(CdtMisc.getConnection().getUser());
		bob.sendPacket(presence);
		// Caps arrive asynchronously with the presence, so the lookup is polled for up to 5 s.
		assertTrue(await(() -> caps.getCapsInfo(BOB) != null));
		assertTrue(caps.getCapsInfo(BOB).getFeatures().contains("urn:test:bob"));
		// An unknown JID yields null rather than an exception.
		assertEquals(null, caps.getCapsInfo("nobody@cdt.test/x"));
	}

	@Test
	public void refusesBadOrRepeatedFeatures() throws Exception {
		CdtCapabilities caps = new CdtCapabilities();
		caps.addFeature("urn:test:twice");
		try {
			caps.addFeature("urn:test:twice");
			fail();
		} catch (Exception e) {
			// The refusals differ only in their exception message.
			assertEquals("Feature already exist", e.getMessage());
		}
		caps.removeFeature("urn:test:twice");
		try {
			caps.removeFeature("urn:test:twice");
			fail();
		} catch (Exception e) {
			assertEquals("Feature not exist", e.getMessage());
		}
		try {
			// A space inside the feature string counts as a parameter error.
			caps.addFeature("urn:test bad");
			fail();
		} catch (Exception e) {
			assertEquals("Parameter error", e.getMessage());
		}
	}
}
