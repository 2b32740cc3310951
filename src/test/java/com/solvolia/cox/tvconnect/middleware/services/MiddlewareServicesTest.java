package com.solvolia.cox.tvconnect.middleware.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.MiddlewareTestBase;
import com.solvolia.cox.tvconnect.middleware.data.Event;
import com.solvolia.cox.tvconnect.middleware.data.FeedbackRequest;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MiddlewareServicesTest extends MiddlewareTestBase {

	/**
	 * On a German device, whose language the service takes as it is first loaded (this test runs
	 * first here): the listings' Expires header stays English.
	 */
	@Test
	@Config(qualifiers = "de")
	public void guideServiceStoresStationsAndTwoWeeksOfEvents() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		// Registered before the service runs, so no broadcast is missed.
		List<String> heard = listen(CTVCMiddleware.BA_CHANNELS, CTVCMiddleware.INITIAL_GUIDE_NOTIFICATION,
				CTVCMiddleware.BA_EVENTS_DOWNLOADED, CTVCMiddleware.BA_ACCOUNT);
		runService(new Intent(mw, GuideService.class));

		DatabaseManager db = DatabaseManager.getInstance();
		// Six stations on the five sources of the lineup.
		assertEquals(6, db.getStationsCount());
		assertEquals("KABC", db.getStationBySourceIdAndChannelNumber(1001L, 1007).getCallSign());
		// 128 programmes start each day on the five sources, and 28 half days are fetched
		assertEquals(14 * 128, db.getEventsCount());
		Event movie = nextEvent(1004L);
		assertEquals(11, movie.getGenreValue());
		assertFalse(movie.getCastString().isEmpty());
		// Broadcasts are delivered through the main looper, so they are waited for.
		waitFor(() -> heard.containsAll(Arrays.asList(CTVCMiddleware.BA_CHANNELS,
				CTVCMiddleware.INITIAL_GUIDE_NOTIFICATION, CTVCMiddleware.BA_EVENTS_DOWNLOADED, CTVCMiddleware.BA_ACCOUNT)));
	}

	@Test
	public void guideServiceReportsChannelsNotAvailableForALineupWithoutStations() throws Exception {
		setup();
		login("mlopez", "tvconnect2");
		List<String> heard = listen(CTVCMiddleware.BA_CHANNELS_NOTAVAILABLE, CTVCMiddleware.BA_CHANNELS);
		runService(new Intent(mw, GuideService.class));
		waitFor(() -> heard.contains(CTVCMiddleware.BA_CHANNELS_NOTAVAILABLE));
		// Checked only after the not-available broadcast came, so a channels broadcast would have
		// come by then too.
		assertFalse(heard.contains(CTVCMiddleware.BA_CHANNELS));
		assertEquals(0, DatabaseManager.getInstance().getStationsCount());
		// without entitlements from the server, every source is allowed
		assertTrue(mw.checkEntitlementForSourceId(1005));
	}

	@Test
	public void guideServiceFetchesAFailedChunkAgainOnTheNextRun() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		// the first chunk's listings fail on this run; the next run fetches them
		server.listingsFailures = 1;
		runService(new Intent(mw, GuideService.class));
		runService(new Intent(mw, GuideService.class));
		assertEquals(14 * 128, DatabaseManager.getInstance().getEventsCount());
	}

	@Test
	public void feedbackThatCannotBeSentIsReportedAsFailed() throws Exception {
		setup();
		FeedbackRequest feedback = new FeedbackRequest("Jo Smith", "jo@example.com", "Other", "Nice guide", "Android", "", "", "",
				false, null, "", null, null, false, 0, 0);
		Intent send = new Intent(mw, FeedbackService.class).putExtra(FeedbackService.TAG, feedback);
		// With the server stopped the feedback cannot be sent.
		server.stop();
		try {
			// onHandleIntent is called directly, so the work is done when it returns.
			Robolectric.buildService(FeedbackService.class, send).create().get().onHandleIntent(send);
		} finally {
			// Restarted in finally, as the class's later tests share the server.
			server.start();
		}
		List<Intent> sent = shadowOf(mw).getBroadcastIntents();
		assertEquals(CTVCMiddleware.FEEDBACK_STATUS, sent.get(sent.size() - 1).getAction());
		// Default true, so a status broadcast without the extra fails the test.
		assertFalse(sent.get(sent.size() - 1).getBooleanExtra(CTVCMiddleware.FEEDBACK_STATUS, true));
	}

	@Test
	public void recordingOfAProgrammeNotStoredIsReportedAsFailed() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		// Event id 1 is not in the database, as no guide was loaded here.
		Intent record = new Intent(mw, RDVRService.class).putExtra(RDVRService.RDVR_EVENT_ID, 1L)
				.putExtra(RDVRService.RDVR_SOURCE_ID, 1001L).putExtra(RDVRService.RDVR_CHANNEL_NUMBER, 1007)
				.putExtra(RDVRService.RDVR_CCMAC, "0019A6B3C401");
		Robolectric.buildService(RDVRService.class, record).create().get().onHandleIntent(record);
		List<Intent> sent = shadowOf(mw).getBroadcastIntents();
		assertEquals(RDVRService.DVR_NOTIFICATION_TITLE_ERROR, sent.get(sent.size() - 1).getStringExtra(RDVRService.RECORDING_STATUS_TITLE));
	}

	/** Starts the service as the app does and does the host's part: builds it and runs the intent */
	private void runService(Intent intent) throws Exception {
		mw.startService(intent);
		Intent started = shadowOf(mw).getNextStartedService();
		// Always builds GuideService, whatever service the intent names.
		Robolectric.buildService(GuideService.class, started).create().get().onHandleIntent(started);
	}

	/** The first event of the source that starts within the next six hours */
	private Event nextEvent(long sourceId) {
		long now = System.currentTimeMillis();
		// Six hours as milliseconds: 6 * 3600 * 1000 = 21,600,000; the L keeps the sum in long.
		for (Event e : DatabaseManager.getInstance().getEventsForStation(sourceId, now, now + 6 * 3600 * 1000L)) {
			// Skips a programme already running at now.
			if (e.getStartTime().getTime() > now) return e;
		}
		// Null when no programme starts in the window.
		return null;
	}

	private List<String> listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) filter.addAction(action);
		// Synchronized, as the receiver adds while waitFor's condition reads.
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		mw.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, filter);
		return heard;
	}
}
