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

	/** Starts the service as the app does and does the host's part: builds it and runs the intent */
	private void runService(Intent intent) throws Exception {
		mw.startService(intent);
		Intent started = shadowOf(mw).getNextStartedService();
		Robolectric.buildService(GuideService.class, started).create().get().onHandleIntent(started);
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
		IntentFilter filter = new IntentFilter();
		for (String action : actions) filter.addAction(action);
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		mw.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, filter);
		return heard;
	}
}
