/*
 * Runs CdtMessage against the test server, with alice logged in through CdtMisc and bob on a plain
 * Smack connection as the other party. Traffic goes both ways. Bob collects what CdtMessage sends
 * with a packet collector, and CdtMessage hands what bob sends to listeners that append to
 * thread-safe lists polled by await. Another test logs alice out and in again to check that a
 * registered listener and sending survive the new connection.
 */
package com.cisco.thirdwave.conductor.clientSDK.message;

import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.DOMAIN;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.HOST;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PASSWORD;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PORT;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.thirdwave.conductor.clientSDK.ProsodyServer;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CdtMessageTest {
	private static final String BOB = "bob@cdt.test/chat";
	private static final String CHATSTATES = "http://jabber.org/protocol/chatstates";
	private static XMPPConnection bob;

	@BeforeClass
	public static void login() throws Exception {
		ProsodyServer.start();
		new CdtMisc().login(DOMAIN, HOST, PORT, "alice", PASSWORD, "chat");
		bob = ProsodyServer.connect("bob", "chat");
	}

	@AfterClass
	public static void logout() {
		CdtMisc.getConnection().disconnect();
		bob.disconnect();
	}

	@Test
	public void exchangesMessagesAndChatStates() throws Exception {
		CdtMessage message = new CdtMessage();
		List<String> received = new CopyOnWriteArrayList<String>();
		// Even with a null JID, this listener receives bob's reply checked below. Each entry joins
		// the full sender JID and the body.
		message.registerReceiveListener(null, (from, body, subject) -> received.add(from + " " + body));
		List<String> states = new CopyOnWriteArrayList<String>();
		message.registerChatStateListener(null, (from, state) -> states.add(from + " " + state));

		// The collector exists before anything is sent, so no reply can arrive unseen. nextResult
		// waits at most 5000 ms and returns null on timeout.
		PacketCollector collector = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		message.send(BOB, "hello", "greeting");
		Message m = (Message) collector.nextResult(5000);
		assertEquals("hello", m.getBody());
		assertEquals("greeting", m.getSubject());
		message.setChatState(BOB, CdtMessage.ChatState.COMPOSING);
		assertNotNull(((Message) collector.nextResult(5000)).getExtension("composing", CHATSTATES));

		Message reply = new Message(CdtMisc.getConnection().getUser(), Message.Type.chat);
		reply.setThread(m.getThread());
		reply.setBody("hi");
		// The active chat state rides on the same message as the body, so one packet feeds both
		// listeners.
		reply.addExtension(new ChatStateExtension(org.jivesoftware.smackx.ChatState.active));
		bob.sendPacket(reply);
		assertTrue(await(() -> received.contains(BOB + " hi")));
		// The state listener reports the state by its enum name, hence ACTIVE in upper case.
		assertTrue(await(() -> states.contains(BOB + " ACTIVE")));
	}

	@Test
	public void keepsChattingAfterLoggingInAgain() throws Exception {
		CdtMessage message = new CdtMessage();
		List<String> received = new CopyOnWriteArrayList<String>();
		message.registerReceiveListener(BOB, (from, body, subject) -> received.add(body));
		CdtMisc misc = new CdtMisc();
		// Logging out and in replaces the shared connection, while the listener registered above
		// stays in place.
		misc.logout();
		misc.login(DOMAIN, HOST, PORT, "alice", PASSWORD, "chat");

		Message m = new Message(CdtMisc.getConnection().getUser(), Message.Type.chat);
		m.setBody("back");
		bob.sendPacket(m);
		assertTrue(await(() -> received.contains("back")));
		PacketCollector collector = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		message.send(BOB, "again", null);
		assertEquals("again", ((Message) collector.nextResult(5000)).getBody());
	}

	@Test
	public void refusesAMessageWithoutRecipient() throws Exception {
		try {
			new CdtMessage().send(null, "hello", null);
			fail();
		} catch (XMPPException e) {
			// A null recipient fails with an XMPPException that carries this message.
			assertEquals("Parameter error", e.getMessage());
		}
	}
}
