/*
 * Runs CdtRawIq against bob on a plain Smack connection whose listener scripts replies by stanza
 * id: r1 gets a result followed at once by a message, and r2 gets an item-not-found error. The
 * send helper lets bob push any raw stanza. Listeners are registered per test on separate element
 * names and removed at the end, because every test shares alice's single connection.
 */
package com.cisco.thirdwave.conductor.clientSDK.rawIq;

import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.DOMAIN;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.HOST;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PASSWORD;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PORT;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PUBSUB;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.thirdwave.conductor.clientSDK.ProsodyServer;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CdtRawIqTest {
	private static final String BOB = "bob@cdt.test/rawiq";
	private static final String NS = "urn:test:raw";
	private static XMPPConnection bob;

	/** bob answers r1 with a result and a message right behind it, r2 with an error. */
	@BeforeClass
	public static void login() throws Exception {
		ProsodyServer.start();
		new CdtMisc().login(DOMAIN, HOST, PORT, "alice", PASSWORD, "rawiq");
		bob = ProsodyServer.connect("bob", "rawiq");
		// Only IQs reach this listener, and any id other than r1 or r2 gets no answer. Replies go
		// to the IQ's sender.
		bob.addPacketListener(p -> {
			String to = " to='" + p.getFrom() + "'";
			if ("r1".equals(p.getPacketID())) {
				// Both stanzas go out in one write, so nothing comes between the result and the
				// message.
				send("<iq type='result' id='r1'" + to + "><echo xmlns='" + NS + "' n='1'><v>ok</v></echo></iq>"
						+ "<message" + to + "><body>after</body></message>");
			} else if ("r2".equals(p.getPacketID())) {
				send("<iq type='error' id='r2'" + to + "><echo xmlns='" + NS + "'/><error type='cancel'>"
						+ "<item-not-found xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}, new PacketTypeFilter(IQ.class));
	}

	@AfterClass
	public static void logout() {
		CdtMisc.getConnection().disconnect();
		bob.disconnect();
	}

	/**
	 * Wraps ready-made XML in a Packet whose toXML returns it unchanged, so bob can send stanzas
	 * exactly as written.
	 */
	private static void send(final String xml) {
		bob.sendPacket(new Packet() {
			public String toXML() {
				return xml;
			}
		});
	}

	@Test
	public void sendsAnIqAndReadsTheResultWithoutLosingWhatFollows() throws Exception {
		// Opened before the request so the message that trails r1's result is caught.
		PacketCollector messages = CdtMisc.getConnection().createPacketCollector(new PacketTypeFilter(Message.class));
		CdtRawIqInfo info = new CdtRawIq().sendIqGetResponse(BOB, "r1", NS, "echo", CdtRawIqType.get,
				"<echo xmlns='" + NS + "' n='1'/>");
		assertEquals(CdtRawIqType.result, info.type);
		assertEquals(BOB, info.fromJid);
		// The payload holds the attribute as n = '1', with spaces around the equals sign, unlike
		// the form bob sent. The payload is also the failure message.
		assertTrue(info.payload, info.payload.contains("n = '1'") && info.payload.contains("<v>ok</v>"));
		// The trailing message still arrives, so reading the IQ reply did not swallow what
		// followed it.
		assertEquals("after", ((Message) messages.nextResult(5000)).getBody());
	}

	@Test
	public void reportsTheErrorOfAnErrorReply() throws Exception {
		CdtRawIqInfo info = new CdtRawIq().sendIqGetResponse(BOB, "r2", NS, "echo", CdtRawIqType.get,
				"<echo xmlns='" + NS + "'/>");
		assertEquals(CdtRawIqType.error, info.type);
		// The condition and the type both come from the error element of r2's reply.
		assertEquals("item-not-found", info.error_condiction);
		assertEquals(CdtRawIqError.ErrorType.CANCEL, info.error_type);
	}

	@Test
	public void handsIncomingIqsToTheirListener() throws Exception {
		CdtRawIq raw = new CdtRawIq();
		List<CdtRawIqInfo> received = new CopyOnWriteArrayList<CdtRawIqInfo>();
		// an element of its own: replies to the other tests may still be on their way to listeners
		raw.registerRawIqListener(NS, "note", received::add);
		// Bob pushes a set IQ to alice's full JID, and CdtRawIq matches it to the listener by
		// namespace and element name.
		send("<iq type='set' id='s1' to='" + CdtMisc.getConnection().getUser() + "'><note xmlns='" + NS
				+ "'><v>push</v></note></iq>");
		assertTrue(await(() -> received.size() == 1));
		assertEquals(BOB, received.get(0).fromJid);
		assertEquals(CdtRawIqType.set, received.get(0).type);
		assertTrue(received.get(0).payload.contains("<v>push</v>"));
		raw.unregisterRawIqListener(NS, "note");
	}

	@Test
	public void keepsAListenerAfterAnIqSentForItsElement() throws Exception {
		CdtRawIq raw = new CdtRawIq();
		List<CdtRawIqInfo> received = new CopyOnWriteArrayList<CdtRawIqInfo>();
		raw.registerRawIqListener(NS, "echo", received::add);
		// An error reply for echo must not remove the echo listener registered just before.
		raw.sendIqGetResponse(BOB, "r2", NS, "echo", CdtRawIqType.get, "<echo xmlns='" + NS + "'/>");
		send("<iq type='set' id='s2' to='" + CdtMisc.getConnection().getUser() + "'><echo xmlns='" + NS + "'/></iq>");
		// Matched by the id s2 rather than by count, since other echo IQs may reach this listener
		// too.
		assertTrue(await(() -> received.stream().anyMatch(i -> "s2".equals(i.id))));
		raw.unregisterRawIqListener(NS, "echo");
	}

	@Test
	public void keepsAListenerWhenAnotherIsUnregistered() throws Exception {
		CdtRawIq raw = new CdtRawIq();
		List<CdtRawIqInfo> received = new CopyOnWriteArrayList<CdtRawIqInfo>();
		raw.registerRawIqListener(NS, "kept", received::add);
		raw.registerRawIqListener(NS, "dropped", received::add);
		raw.unregisterRawIqListener(NS, "dropped");
		send("<iq type='set' id='s3' to='" + CdtMisc.getConnection().getUser() + "'><kept xmlns='" + NS + "'/></iq>");
		// Only kept is sent to, so a single entry shows its listener outlived the removal of the
		// other.
		assertTrue(await(() -> received.size() == 1));
		raw.unregisterRawIqListener(NS, "kept");
	}

	@Test
	public void handsAnIqWithoutNamespaceToItsListener() throws Exception {
		CdtRawIq raw = new CdtRawIq();
		List<CdtRawIqInfo> received = new CopyOnWriteArrayList<CdtRawIqInfo>();
		// The empty namespace string is matched by an element declared with xmlns=''.
		raw.registerRawIqListener("", "plain", received::add);
		send("<iq type='set' id='s4' to='" + CdtMisc.getConnection().getUser() + "'><plain xmlns=''/></iq>");
		assertTrue(await(() -> received.size() == 1));
		raw.unregisterRawIqListener("", "plain");
	}

	@Test
	public void discoversTheServersItems() throws Exception {
		boolean found = false;
		// Walks every item discovered on the domain, looking for the pubsub service among them.
		for (Iterator<CdtItem> it = new CdtRawIq().discoveryNode(DOMAIN, null); it.hasNext();) {
			found |= PUBSUB.equals(it.next().getEntityID());
		}
		assertTrue(found);
	}

	@Test
	public void refusesAMissingJidOrType() throws Exception {
		try {
			// A jid of a single space is refused just as a missing one would be.
			new CdtRawIq().send(" ", CdtRawIqType.get, "x1", "<echo xmlns='" + NS + "'/>");
			fail();
		} catch (Exception e) {
			assertEquals("Parameter error: jid", e.getMessage());
		}
		try {
			new CdtRawIq().send(BOB, null, "x1", "<echo xmlns='" + NS + "'/>");
			fail();
		} catch (Exception e) {
			assertEquals("Parameter error: iq type", e.getMessage());
		}
	}
}
