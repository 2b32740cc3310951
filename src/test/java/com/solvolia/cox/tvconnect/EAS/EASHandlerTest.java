package com.solvolia.cox.tvconnect.EAS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.cisco.thirdwave.conductor.clientSDK.ProsodyServer;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;
import com.solvolia.cox.tvconnect.MainActivity;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.UiTestBase;
import com.solvolia.cox.tvconnect.Login.LoginActivity;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.MiddlewareTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import org.jivesoftware.smack.Connection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

import eas.AlertPublisher;

/**
 * Emergency alerts through the app's own path: the main screen starts EASService, which signs in
 * to prosody (stubs/prosody) with the user's SA token and subscribes to the alert node; alerts come
 * from the publisher in stubs/eas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EASHandlerTest extends UiTestBase {

	/**
	 * one publisher for the whole class; every test publishes to the same node.
	 */
	private static AlertPublisher publisher;

	@BeforeClass
	public static void startAlertServer() throws Exception {
		ProsodyServer.start();
		publisher = new AlertPublisher(ProsodyServer.HOST, ProsodyServer.PORT, ProsodyServer.DOMAIN, "alice",
				ProsodyServer.PASSWORD, "pubsub.eas.test", "eas");
	}

	@AfterClass
	public static void stopPublisher() {
		publisher.close();
	}

	@Test
	public void easAlertShowsItsTextPlaysItsAudioAndIsDismissed() throws Exception {
		MainActivity main = subscribedMainScreen();
		String audio = "http://127.0.0.1:8089/eas/rwt.mp3";
		publisher.publish(AlertPublisher.alert("eas-1", "RWT", "This is a test of the emergency alert system", "audio/mpeg", audio, null));

		View layout = main.findViewById(R.id.easLayout);
		idleUntil(() -> layout.getVisibility() == View.VISIBLE);
		assertEquals("This is a test of the emergency alert system", ((TextView) main.findViewById(R.id.eas_text)).getText().toString());
		// the alert's audio URL is the only media given to the player.
		assertEquals(Collections.singletonList(DataSource.toDataSource(audio)), media);

		// once the text scrolled by and the audio ended, a tap dismisses it
		View dismiss = main.findViewById(R.id.eas_dismiss_text);
		idleUntil(() -> dismiss.getVisibility() == View.VISIBLE);
		look(main, "MainActivity-EAS");
		layout.performClick();
		idleUntil(() -> layout.getVisibility() == View.GONE);
	}

	@Test
	public void eanAlertPlaysItsVideoUntilEndOfMessage() throws Exception {
		MainActivity main = subscribedMainScreen();
		String video = "http://127.0.0.1:8089/eas/ean.mp4";
		publisher.publish(AlertPublisher.alert("ean-1", "EAN", "Emergency action notification", "video/mp4", video, null));
		ViewGroup mainLayout = (ViewGroup) main.findViewById(R.id.mainLayout);
		// the video player is added as the last child of the main layout.
		idleUntil(() -> mainLayout.getChildAt(mainLayout.getChildCount() - 1) instanceof VideoView);
		VideoView player = (VideoView) mainLayout.getChildAt(mainLayout.getChildCount() - 1);
		assertEquals(video, shadowOf(player).getVideoURIString());

		// an EAS alert does not interrupt it; the end of message does
		publisher.publish(AlertPublisher.alert("eas-2", "RWT", "Weekly test", null, null, null));
		publisher.publish(AlertPublisher.alert("eom-1", "EOM", "", null, null, null));
		idleUntil(() -> player.getParent() == null);
		assertEquals(View.GONE, main.findViewById(R.id.easLayout).getVisibility());
	}

	@Test
	public void eanAlertWithoutVideoLetsTheNextAlertThrough() throws Exception {
		MainActivity main = subscribedMainScreen();
		publisher.publish(AlertPublisher.alert("ean-2", "EAN", "Emergency action notification", null, null, null));
		publisher.publish(AlertPublisher.alert("eas-4", "RWT", "Weekly test", null, null, null));
		TextView text = (TextView) main.findViewById(R.id.eas_text);
		idleUntil(() -> "Weekly test".equals(text.getText().toString()) && main.findViewById(R.id.easLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void easAlertEndsByItselfAtItsExpiry() throws Exception {
		MainActivity main = subscribedMainScreen();
		// an alert tells its expiry to the second
		long expires = (System.currentTimeMillis() / 1000 + 3) * 1000;
		publisher.publish(AlertPublisher.alert("eas-3", "RWT", "Expires soon", null, null, new Date(expires)));
		// shown, then gone: the text stays in its view, as the alert may come and go within one idle step
		TextView text = (TextView) main.findViewById(R.id.eas_text);
		View layout = main.findViewById(R.id.easLayout);
		idleUntil(() -> "Expires soon".equals(text.getText().toString()) && layout.getVisibility() == View.GONE);
		// the alert must not be taken down before its expiry.
		assertTrue(System.currentTimeMillis() >= expires);
	}

	@Test
	public void refusedLoginIsRetriedAfterTheRetryFrequency() throws Exception {
		// other tests expect 60; finally restores it whether or not the test passes.
		server.configuration("residential").with("EAS").put("retryFrequency", 2);
		try {
			signedInBefore("jsmith", "tvconnect1");
			String stale = "token-of-an-earlier-run";
			// a token the server refuses, so the service's login fails.
			RuntimeEnvironment.getApplication().getSharedPreferences("tvcSPreferences", 0).edit().putString("saToken", stale).commit();
			// only the checks this test causes are counted.
			server.tokenChecks.clear();
			// when the server got each check, noted by a thread of its own: an idle step of the test can be long
			List<Long> checked = new ArrayList<Long>();
			Thread watch = new Thread(() -> {
				// the watcher ends after the second check, polling about once a millisecond.
				for (; checked.size() < 2; LockSupport.parkNanos(1000000))
					if (server.tokenChecks.size() > checked.size()) checked.add(System.currentTimeMillis());
			});
			watch.setDaemon(true);
			watch.start();
			mainScreen();
			// the watcher ending means the retry has happened.
			idleUntil(() -> !watch.isAlive());
			// the checks came more than 1.5 s apart, close to the retry frequency of 2.
			assertTrue(checked.get(1) - checked.get(0) > 1500);
			// both checks carried the same stored token.
			assertEquals(Collections.nCopies(2, stale), server.tokenChecks);
			assertFalse(CdtMisc.getConnection().isAuthenticated());
		} finally {
			server.configuration("residential").with("EAS").put("retryFrequency", 60);
		}
	}

	@Test
	public void refusedLoginWithoutARetryFrequencyIsNotRetried() throws Exception {
		// with the key gone there is no retry; finally puts back the 60 other tests expect.
		server.configuration("residential").with("EAS").remove("retryFrequency");
		try {
			signedInBefore("jsmith", "tvconnect1");
			RuntimeEnvironment.getApplication().getSharedPreferences("tvcSPreferences", 0).edit().putString("saToken", "token-of-an-earlier-run").commit();
			server.tokenChecks.clear();
			mainScreen();
			// the one check of the refused token has reached the server.
			idleUntil(() -> !server.tokenChecks.isEmpty());
			// the refused login's result comes back to the main thread
			MiddlewareTestBase.waitForTasks();
			assertFalse(CdtMisc.getConnection().isAuthenticated());
		} finally {
			server.configuration("residential").with("EAS").put("retryFrequency", 60);
		}
	}

	@Test
	public void signOutStopsTheServiceAndUnsubscribes() throws Exception {
		MainActivity main = subscribedMainScreen();
		String jid = CdtMisc.getConnection().getUser();
		shadowOf(main).clickMenuItem(R.id.menu_signout);
		nextActivity(LoginActivity.class);
		assertTrue(main.isFinishing());
		// the session is gone: a later start signs in again
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("tvcSPreferences", 0).getString("saToken", null));
		assertNull(CTVCMiddleware.getInstance().getAutoLoginService());
		idleUntil(() -> !CdtMisc.getConnection().isConnected());
		// signing out also removed the subscription from the node.
		assertFalse(publisher.subscribers().contains(jid));
	}

	/** The main screen of a signed-in user, once its alert service subscribed to the node */
	private MainActivity subscribedMainScreen() throws Exception {
		signedInBefore("jsmith", "tvconnect1");
		MainActivity main = mainScreen();
		idleUntil(() -> {
			Connection c = CdtMisc.getConnection();
			// the subscriber list holds full jids, so it is matched against getUser.
			return c != null && c.isAuthenticated() && publisher.subscribers().contains(c.getUser());
		});
		return main;
	}

	private MainActivity mainScreen() throws Exception {
		// the alert service of the test before has signed out
		idleUntil(() -> CdtMisc.getConnection() == null || !CdtMisc.getConnection().isConnected());
		// every test's main screen sees the same device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromStart", true)).setup().get();
	}

	/** Like waitFor, with the main looper's clock going on faster (text scrolling, audio) */
	private static void idleUntil(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// every poll moves the main looper's clock 100 ms on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}
}
