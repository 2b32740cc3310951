package com.solvolia.cox.tvconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cisco.thirdwave.conductor.clientSDK.ProsodyServer;

import eas.AlertPublisher;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher intent with the back-end
 * replacement and the alerts' XMPP server, does the host's part, writes a PNG of each screen it reaches under
 * target/screens/start and stops where the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends UiTestBase {

	@Test
	public void start() throws Exception {
		// the directory the screenshots go to; it is cleared in finally so later tests in the same
		// JVM write nothing there.
		System.setProperty("screens", new File("target/screens/start").getPath());
		// the XMPP server of the emergency alerts, with the alert node the app subscribes to
		ProsodyServer.start();
		// the publisher is closed at once: it is needed only so the alert node exists before the
		// app subscribes.
		new AlertPublisher(ProsodyServer.HOST, ProsodyServer.PORT, ProsodyServer.DOMAIN, "alice",
				ProsodyServer.PASSWORD, "pubsub.eas.test", "eas").close();
		try {
			run();
		} finally {
			System.clearProperty("screens");
		}
	}

	private void run() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		int shot = 0;
		for (;;) {
			// the app goes on by itself until nothing new happens for five seconds
			final Intent[] next = new Intent[1];
			// the five-second quiet period starts again for each screen.
			long quiet = System.currentTimeMillis() + 5000;
			while (next[0] == null && System.currentTimeMillis() < quiet) {
				host();
				// each round moves the main looper's clock on by 10 ms and also sleeps 10 ms of
				// real time, so background threads get on too.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
				Thread.sleep(10);
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			// shots are numbered in order across screens, for example "LoginActivity-03".
			look(screen, String.format("%s-%02d", screen.getClass().getSimpleName(), ++shot));
			System.out.println("Screen: " + screen.getClass().getSimpleName() + (next[0] == null ? " (waits for the user)" : ""));
			// an intent with no component ends the run as well, since there is no activity class
			// to build.
			if (next[0] == null || next[0].getComponent() == null) return;
			screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
					.setup().get();
		}
	}
}
