/*
 * Exercises CdtRoster against a live XMPP server started by ProsodyServer. The class setup signs
 * rosa in through CdtMisc, and every CdtRoster here works on that shared connection; a second
 * connection signs in as bob, whose presence and raw stanzas the tests observe. Each test compares
 * two views of the same buddy: the Smack roster entry on rosa's connection, as the server pushed
 * it, and CdtRoster's own buddy list. A Handler collects roster and subscription notices, and
 * because server changes arrive asynchronously the checks poll with await instead of asserting
 * right after a call.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.DOMAIN;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.HOST;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PASSWORD;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.PORT;
import static com.cisco.thirdwave.conductor.clientSDK.ProsodyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.thirdwave.conductor.clientSDK.CdtStatus;
import com.cisco.thirdwave.conductor.clientSDK.ProsodyServer;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tests share rosa's session and bob's connection, so whatever one test leaves on the server,
 * such as bob in rosa's roster, is seen by the next; the first test deletes bob at its end.
 */
public class CdtRosterTest {
	/**
	 * Kept bare because addBuddy refuses a full jid; the updates expect it with bob's resource
	 * roster appended, so it must name the same account that is connected below as bob.
	 */
	private static final String BOB = "bob@cdt.test";
	private static XMPPConnection bob;

	/**
	 * Order matters: the server is started and the rosa account created before CdtMisc.login,
	 * which needs both, and bob connects only once rosa is signed in.
	 */
	@BeforeClass
	public static void login() throws Exception {
		ProsodyServer.start();
		ProsodyServer.addUser("rosa", PASSWORD);
		new CdtMisc().login(DOMAIN, HOST, PORT, "rosa", PASSWORD, "sdk");
		bob = ProsodyServer.connect("bob", "roster");
	}

	@AfterClass
	public static void logout() {
		// CdtMisc.getConnection() is the connection that login opened; both sessions the tests
		// shared are closed here.
		CdtMisc.getConnection().disconnect();
		bob.disconnect();
	}

	/** The buddy's groups as the server pushed them, sorted; null once it is gone. */
	private static List<String> serverGroups() {
		// Reads the Smack roster directly rather than through CdtRoster, so the result reflects
		// what the server pushed. Sorting makes it comparable with a sorted expected list whatever
		// order the groups come in; for example, work and family come back as [family, work].
		RosterEntry entry = CdtMisc.getConnection().getRoster().getEntry(BOB);
		if (entry == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (RosterGroup g : entry.getGroups()) {
			names.add(g.getName());
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * Linear search of CdtRoster's buddy list by exact jid. It returns null when bob is absent,
	 * which the last assertion of the first test relies on.
	 */
	private static CdtRosterEntry listed(CdtRoster roster) {
		for (CdtRosterEntry e : roster.getBuddyList()) {
			if (e.jid.equals(BOB)) {
				return e;
			}
		}
		return null;
	}

	private static List<String> listedGroups(CdtRoster roster) {
		// Null when bob is not listed; otherwise his groups as CdtRoster holds them, unsorted.
		return listed(roster) == null ? null : listed(roster).groups;
	}

	/** An app's handler of both kinds of notice. */
	private static class Handler implements CdtRosterHandler, CdtSubscriptionHandler {
		/**
		 * These are copy-on-write lists because notices may be added from a thread other than the
		 * test's, while the test reads them inside await.
		 */
		final List<CdtRosterUpdateInfo> updates = new CopyOnWriteArrayList<CdtRosterUpdateInfo>();
		final List<CdtSubscription> subscriptions = new CopyOnWriteArrayList<CdtSubscription>();

		public void rosterNotify(CdtRosterUpdateInfo info) {
			updates.add(info);
		}

		public void subscriptionNotify(List<CdtSubscription> list) {
			// The whole batch is appended, so get(0) is the first notice of the first batch.
			subscriptions.addAll(list);
		}
	}

	@Test
	public void addsRegroupsAndDeletesABuddy() throws Exception {
		CdtRoster roster = new CdtRoster();
		Handler handler = new Handler();
		// Only registerRosterNotify is called, so the subscription checks below depend on it also
		// delivering subscription notices to a handler that implements both interfaces.
		roster.registerRosterNotify(handler);
		List<CdtRosterUpdateInfo> updates = handler.updates;
		List<CdtSubscription> subscriptions = handler.subscriptions;

		// a blank group name is dropped, on the server and in the buddy list
		assertEquals(CdtStatus.SUCCESSFUL, roster.addBuddy(BOB, "Bob", new String[] {"friends", " "}).status);
		// await polls because rosa's roster changes only when the server pushes it; [friends]
		// alone shows that the blank second name was not sent.
		assertTrue(await(() -> Arrays.asList("friends").equals(serverGroups())));
		assertEquals(Arrays.asList("friends"), listedGroups(roster));
		// The first notice carries the bare jid, as no presence has arrived yet; the later UPDATED
		// notice carries bob's resource.
		assertEquals(Arrays.asList(BOB), updates.get(0).jid);
		assertEquals(CdtRosterAction.ADDED, updates.get(0).action);
		assertTrue(await(() -> subscriptions.size() > 0));
		assertEquals(BOB, subscriptions.get(0).user);
		assertEquals(CdtSubscriptionStatus.subscribe, subscriptions.get(0).status);

		// bob accepts; his presence gives the entry its resource
		assertTrue(await(() -> "roster".equals(listed(roster).resource)));

		// an existing buddy gets exactly the groups given
		assertEquals(CdtStatus.SUCCESSFUL, roster.addBuddy(BOB, "Bob", new String[] {"work", "family"}).status);
		// addBuddy on an existing buddy replaces its groups: friends is gone, and the sorted
		// result is [family, work].
		assertTrue(await(() -> Arrays.asList("family", "work").equals(serverGroups())));
		// Moving from work to club leaves family untouched, giving [club, family].
		assertEquals(CdtStatus.SUCCESSFUL, roster.moveRosterBetweenGroup(BOB, "work", "club").status);
		assertTrue(await(() -> Arrays.asList("club", "family").equals(serverGroups())));
		assertEquals(CdtStatus.SUCCESSFUL, roster.deleteBuddyfromGroup(BOB, "family").status);
		assertTrue(await(() -> Arrays.asList("club").equals(serverGroups())));
		assertEquals(Arrays.asList("club"), listedGroups(roster));
		assertEquals(CdtRosterAction.UPDATED, updates.get(updates.size() - 1).action);
		assertEquals(Arrays.asList(BOB + "/roster"), updates.get(updates.size() - 1).jid);

		assertEquals(CdtStatus.SUCCESSFUL, roster.deleteBuddy(BOB).status);
		// Deletion removes the entry from rosa's roster, so serverGroups returns null rather than
		// an empty list.
		assertTrue(await(() -> serverGroups() == null));
		assertEquals(null, listedGroups(roster));
	}

	@Test
	public void refusesBadJidsAndGroups() throws Exception {
		CdtRoster roster = new CdtRoster();
		// A blank jid is refused, and the reason text is compared exactly.
		assertEquals("Parameter error: jid empty", roster.addBuddy(" ", "x", null).reason);
		assertEquals("Parameter error: full jid can't be used,please use bare jid", roster.addBuddy(BOB + "/x", "x", null).reason);
		// A target group that is the source padded with spaces is refused.
		assertEquals(CdtStatus.FAILED, roster.moveRosterBetweenGroup(BOB, "a", " a ").status);
		// For a jid that is not in the roster, the call reports this exact reason.
		assertEquals("Can't find buddy jid to be added into a group", roster.deleteBuddyfromGroup("nobody@cdt.test", "a").reason);
	}

	@Test
	public void reportsAnUnsubscribeAsUnsubscribe() throws Exception {
		Handler handler = new Handler();
		new CdtRoster().registerRosterNotify(handler);
		List<CdtSubscription> subscriptions = handler.subscriptions;
		// rosa's full jid, taken from the SDK connection, addresses the push that bob sends.
		final String to = CdtMisc.getConnection().getUser();
		// bob sends a raw roster push: toXML is the whole stanza. carol is never added, so only
		// the notice is checked, not the buddy list.
		bob.sendPacket(new Packet() {
			public String toXML() {
				return "<iq type='set' id='push1' to='" + to + "'><query xmlns='jabber:iq:roster'>"
						+ "<item jid='carol@cdt.test' subscription='both' ask='unsubscribe'/></query></iq>";
			}
		});
		// The ask attribute unsubscribe has to come out as status unsubscribe, and the
		// subscription attribute both as the type.
		assertTrue(await(() -> subscriptions.size() > 0));
		assertEquals("carol@cdt.test", subscriptions.get(0).user);
		assertEquals(CdtSubscriptionStatus.unsubscribe, subscriptions.get(0).status);
		assertEquals(CdtSubscriptionType.both, subscriptions.get(0).type);
	}
}
