/*
 * Runs CdtPubSub against the test server's pubsub service, with alice, its owner, logged in
 * through CdtMisc. Nodes are created and deleted through a Smack PubSubManager, while CdtPubSub
 * discovers, subscribes, publishes and unsubscribes. The tests cover a full round trip, the
 * messages for refused input, and a subscribe that fails on a deleted node and succeeds once the
 * node exists again.
 */
package com.cisco.thirdwave.conductor.clientSDK.pubsub;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CdtPubSubTest {
	@BeforeClass
	public static void login() throws Exception {
		ProsodyServer.start();
		new CdtMisc().login(DOMAIN, HOST, PORT, "alice", PASSWORD, "pubsub");
		// alice owns the service (stubs/prosody): the node comes from Smack, the SDK has no create
		new PubSubManager(CdtMisc.getConnection(), PUBSUB).createNode("news");
	}

	@AfterClass
	public static void logout() {
		CdtMisc.getConnection().disconnect();
	}

	@Test
	public void discoversSubscribesPublishesAndReceives() throws Exception {
		CdtPubSub pubsub = new CdtPubSub(PUBSUB);
		// The news node created in login must appear in discovery before anything else is checked.
		assertTrue(pubsub.discoveryNodes().contains("news"));
		List<String> received = new CopyOnWriteArrayList<String>();
		pubsub.registerReceiveListener((node, xml, reserved) -> received.add(node + " " + xml));
		pubsub.subscribe("news");
		pubsub.publish("news", "<note xmlns='urn:test:note'>hello</note>");
		// Alice is subscribed to the node she publishes to, so the item comes back to her own
		// listener exactly once, as node name and XML.
		assertTrue(await(() -> received.size() == 1));
		assertEquals("news <note xmlns='urn:test:note'>hello</note>", received.get(0));

		pubsub.unsubscribe("news");
		// The subscriptions are read back through Smack to confirm that the unsubscribe reached
		// the server.
		assertTrue(new PubSubManager(CdtMisc.getConnection(), PUBSUB).getNode("news").getSubscriptions().isEmpty());
	}

	@Test
	public void refusesARepeatedSubscribeAndBadInput() throws Exception {
		CdtPubSub pubsub = new CdtPubSub(PUBSUB);
		// Both of these tests use news, and each ends with unsubscribe so the other can subscribe
		// afresh.
		pubsub.subscribe("news");
		try {
			pubsub.subscribe("news");
			fail();
		} catch (XMPPException e) {
			assertEquals("Node is already subscribed", e.getMessage());
		}
		try {
			pubsub.publish("news", "plaintext");
			fail();
		} catch (XMPPException e) {
			assertEquals("Data format error", e.getMessage());
		}
		try {
			pubsub.subscribe(null);
			fail();
		} catch (XMPPException e) {
			assertEquals("Parameter error", e.getMessage());
		}
		pubsub.unsubscribe("news");
	}

	@Test
	public void subscribesAgainAfterARefusal() throws Exception {
		PubSubManager owner = new PubSubManager(CdtMisc.getConnection(), PUBSUB);
		owner.createNode("renewed");
		CdtPubSub pubsub = new CdtPubSub(PUBSUB);
		// The node first receives an item, then the deletion makes the next subscribe fail on the
		// server with item-not-found.
		pubsub.publish("renewed", "<note xmlns='urn:test:note'>first</note>");
		owner.deleteNode("renewed");
		try {
			pubsub.subscribe("renewed");
			fail();
		} catch (XMPPException e) {
			assertEquals("item-not-found", e.getXMPPError().getCondition());
		}
		owner.createNode("renewed");
		// Once the node is recreated, the same CdtPubSub subscribes again, showing the refusal
		// left no stale state behind.
		pubsub.subscribe("renewed");
		pubsub.unsubscribe("renewed");
	}
}
