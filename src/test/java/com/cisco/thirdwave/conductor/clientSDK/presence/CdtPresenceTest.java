/*
 * Runs CdtPresence against the test server, with alice logged in through CdtMisc and bob on a
 * plain Smack connection. Bob's presence must reach the registered listener as a CdtPresenceInfo
 * with its status, mode and type mapped. Presence sent through CdtPresence must reach bob with its
 * status, mode and priority intact. A missing type and a registration made while logged out are
 * both refused, and the last test logs alice back in so the shared connection stays usable.
 */
package com.cisco.thirdwave.conductor.clientSDK.presence;

import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.DOMAIN;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.HOST;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PASSWORD;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PORT;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.thirdwave.conductor.clientSDK.CdtStatus;
import com.cisco.thirdwave.conductor.clientSDK.ProsodyServer;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CdtPresenceTest {
	private static final String BOB = "bob@cdt.test/presence";
	private static XMPPConnection bob;

	@BeforeClass
	public static void login() throws Exception {
		ProsodyServer.start();
		new CdtMisc().login(DOMAIN, HOST, PORT, "alice", PASSWORD, "presence");
		bob = ProsodyServer.connect("bob", "presence");
	}

	@AfterClass
	public static void logout() {
		CdtMisc.getConnection().disconnect();
		bob.disconnect();
	}

	@Test
	public void reportsAContactsPresenceAndSendsItsOwn() throws Exception {
		CdtPresence presence = new CdtPresence();
		List<CdtPresenceInfo> received = new CopyOnWriteArrayList<CdtPresenceInfo>();
		presence.registerPresenceChangeNotify(received::add);
		Presence p = new Presence(Presence.Type.available, "at lunch", 0, Presence.Mode.away);
		p.setTo(CdtMisc.getConnection().getUser());
		bob.sendPacket(p);
		// Other presences may arrive as well, so the check looks for bob's JID rather than taking
		// the first entry.
		assertTrue(await(() -> received.stream().anyMatch(i -> BOB.equals(i.jid))));
		CdtPresenceInfo info = received.stream().filter(i -> BOB.equals(i.jid)).findFirst().get();
		assertEquals("at lunch", info.status);
		assertEquals(CdtPresenceMode.away, info.mode);
		assertEquals(CdtPresenceType.available, info.type);

		// Matching on alice's JID keeps presence from any other sender out of the collector.
		PacketCollector collector = bob.createPacketCollector(new AndFilter(new PacketTypeFilter(Presence.class),
				new FromContainsFilter("alice@cdt.test")));
		presence.send(BOB, "busy", 5, CdtPresenceMode.dnd, CdtPresenceType.available);
		Presence sent = (Presence) collector.nextResult(5000);
		assertEquals("busy", sent.getStatus());
		assertEquals(Presence.Mode.dnd, sent.getMode());
		// The priority of 5 passed to send comes through unchanged.
		assertEquals(5, sent.getPriority());
	}

	@Test
	public void refusesAPresenceWithoutType() {
		try {
			new CdtPresence().send(BOB, "busy", 0, CdtPresenceMode.dnd, null);
			fail();
		} catch (Exception e) {
			assertEquals("Parameter error: Presence type cannot be null", e.getMessage());
		}
	}

	@Test
	public void reportsARegistrationWhileLoggedOut() throws Exception {
		CdtMisc misc = new CdtMisc();
		misc.logout();
		// Without a connection, the registration returns a FAILED status instead of throwing.
		assertEquals(CdtStatus.FAILED, new CdtPresence().registerPresenceChangeNotify(info -> {}).status);
		// Logs alice back in so any test of this class that runs later still finds a connection.
		misc.login(DOMAIN, HOST, PORT, "alice", PASSWORD, "presence");
	}
}
