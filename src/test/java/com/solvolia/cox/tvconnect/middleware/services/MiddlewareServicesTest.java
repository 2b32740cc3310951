package com.solvolia.cox.tvconnect.middleware.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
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

@RunWith(RobolectricTestRunner.class)
public class MiddlewareServicesTest extends MiddlewareTestBase {

	@Test
	public void guideServiceStoresStationsAndTwoWeeksOfEvents() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		List<String> heard = listen(CTVCMiddleware.BA_CHANNELS, CTVCMiddleware.INITIAL_GUIDE_NOTIFICATION,
				CTVCMiddleware.BA_EVENTS_DOWNLOADED, CTVCMiddleware.BA_ACCOUNT);
		runService(new Intent(mw, GuideService.class));

		DatabaseManager db = DatabaseManager.getInstance();
		assertEquals(6, db.getStationsCount());
		assertEquals("KABC", db.getStationBySourceIdAndChannelNumber(1001L, 1007).getCallSign());
		// 128 programmes start each day on the five sources, and 28 half days are fetched
		assertEquals(14 * 128, db.getEventsCount());
		Event movie = nextEvent(1004L);
		assertEquals(11, movie.getGenreValue());
		assertFalse(movie.getCastString().isEmpty());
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
		assertFalse(heard.contains(CTVCMiddleware.BA_CHANNELS));
		assertEquals(0, DatabaseManager.getInstance().getStationsCount());
		// without entitlements from the server, every source is allowed
		assertTrue(mw.checkEntitlementForSourceId(1005));
	}

	@Test
	public void recordingIsScheduledAndASecondOneConflicts() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		runService(new Intent(mw, GuideService.class));
		Event event = nextEvent(1001L);
		List<Intent> heard = new ArrayList<Intent>();
		listen(heard, CTVCMiddleware.DVR_RECORDING_STATUS, CTVCMiddleware.DVR_RECORDING_CONFLICT);

		runService(recording(event, CTVCMiddleware.RecordingOption.IF_NO_CONFLICT, true));
		waitFor(() -> heard.size() == 1);
		assertEquals(RDVRService.DVR_NOTIFICATION_TITLE_SUCCESS, heard.get(0).getStringExtra(RDVRService.RECORDING_STATUS_TITLE));

		runService(recording(event, CTVCMiddleware.RecordingOption.IF_NO_CONFLICT, true));
		waitFor(() -> heard.size() == 2);
		assertEquals(CTVCMiddleware.DVR_RECORDING_CONFLICT, heard.get(1).getAction());
		assertEquals(event.getId(), heard.get(1).getLongExtra(RDVRService.RDVR_EVENT_ID, 0));
	}

	@Test
	public void feedbackIsPostedAndReported() throws Exception {
		setup();
		login("jsmith", "tvconnect1");
		List<Intent> heard = new ArrayList<Intent>();
		listen(heard, CTVCMiddleware.FEEDBACK_STATUS);
		FeedbackRequest feedback = new FeedbackRequest("Jo Smith", "jo@example.com", "Suggestion", "More sports channels",
				"Android", "tablet", "15", "1.0", true, "127.0.0.1", "CTVC", "Residential", "Residential", false, 201, 4001);
		runService(new Intent(mw, FeedbackService.class).putExtra(FeedbackService.TAG, feedback));

		waitFor(() -> heard.size() == 1);
		assertTrue(heard.get(0).getBooleanExtra(CTVCMiddleware.FEEDBACK_STATUS, false));
		assertEquals("More sports channels", server.feedback.get(0).get("comments").asText());
	}

	/** Starts the service as the app does and does the host's part: builds it and runs the intent */
	private void runService(Intent intent) throws Exception {
		mw.startService(intent);
		Intent started = shadowOf(mw).getNextStartedService();
		IntentService service = Robolectric.buildService(
				Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class), started).create().get();
		if (service instanceof GuideService) ((GuideService) service).onHandleIntent(started);
		if (service instanceof RDVRService) ((RDVRService) service).onHandleIntent(started);
		if (service instanceof FeedbackService) ((FeedbackService) service).onHandleIntent(started);
	}

	private Intent recording(Event event, CTVCMiddleware.RecordingOption option, boolean alertIfConflict) {
		return new Intent(mw, RDVRService.class)
				.putExtra(RDVRService.RDVR_EVENT_ID, event.getId())
				.putExtra(RDVRService.RDVR_SOURCE_ID, event.getSourceId())
				.putExtra(RDVRService.RDVR_CCMAC, "0019A6B3C401")
				.putExtra(RDVRService.RDVR_CHANNEL_NUMBER, 7)
				.putExtra(RDVRService.RDVR_PRIORITY, option.toString())
				.putExtra(RDVRService.RDVR_ALERT_IF_CONFLICT, alertIfConflict);
	}

	/** The first event of the source that starts within the next six hours */
	private Event nextEvent(long sourceId) {
		long now = System.currentTimeMillis();
		for (Event e : DatabaseManager.getInstance().getEventsForStation(sourceId, now, now + 6 * 3600 * 1000L)) {
			if (e.getStartTime().getTime() > now) return e;
		}
		return null;
	}

	private List<String> listen(String... actions) {
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		mw.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, filter(actions));
		return heard;
	}

	private void listen(List<Intent> into, String... actions) {
		mw.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				into.add(intent);
			}
		}, filter(actions));
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) filter.addAction(action);
		return filter;
	}
}
