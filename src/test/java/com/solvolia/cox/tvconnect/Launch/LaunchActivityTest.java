package com.solvolia.cox.tvconnect.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.MainActivity;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.UiTestBase;
import com.solvolia.cox.tvconnect.Login.LoginActivity;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.MiddlewareTestBase;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Runs LaunchActivity through each way the app can start: the agreements, sign-in, version check,
 * network, clock, X1 customers and a failed setup, all against the back-end replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest extends UiTestBase {

	@Test
	public void firstRunGoesThroughEulaPrivacyAndLoginToTheGuide() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		look(launch, "LaunchActivity");

		accept(launch, EulaActivity.class, R.id.eulatext, R.id.eulaaccept);
		accept(launch, PrivacyActivity.class, R.id.privacytext, R.id.privacyaccept);
		// After both agreements the launch screen shows the parental pop-up. Its positive button
		// leads on to the login.
		look(launch, "LaunchActivity-parental");
		press(DialogInterface.BUTTON_POSITIVE);

		LoginActivity login = follow(LoginActivity.class);
		look(login, "LoginActivity");
		((EditText) login.findViewById(R.id.username)).setText("jsmith");
		((EditText) login.findViewById(R.id.password)).setText("tvconnect1");
		click(login, R.id.submitButton);

		MainActivity main = follow(MainActivity.class);
		// Only a guide opened by the start-up carries fromStart, so this proves the login went
		// through LaunchActivity's path.
		assertTrue(main.getIntent().getBooleanExtra("fromStart", false));
		waitFor(() -> everyRowDrawn(main) && !ShadowDialog.getLatestDialog().isShowing());
		look(main, "MainActivity");
	}

	@Test
	public void laterRunSignsInWithTheStoredSessionAndOpensTheGuide() throws Exception {
		// A stored session and accepted agreements skip the agreement and login screens. Only the
		// pop-up is left before the guide.
		signedInBefore("jsmith", "tvconnect1");
		Robolectric.buildActivity(LaunchActivity.class).setup();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(follow(MainActivity.class).getIntent().getBooleanExtra("fromStart", false));
	}

	@Test
	public void declinedAgreementsAndParentalPopUpEndTheApp() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent intent = nextActivity(EulaActivity.class);
		Activity eula = Robolectric.buildActivity(EulaActivity.class, intent).setup().get();
		click(eula, R.id.euladecline);
		assertEquals("You need to accept the agreement to use this app.", message());
		look(eula, "EulaActivity-declined");
		press(DialogInterface.BUTTON_POSITIVE);
		eula.finish();
		// Robolectric does not deliver activity results by itself, so the finished screen's result
		// is handed to LaunchActivity by hand.
		shadowOf(launch).receiveResult(intent, shadowOf(eula).getResultCode(), shadowOf(eula).getResultIntent());
		assertTrue(launch.isFinishing());

		launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		accept(launch, EulaActivity.class, R.id.eulatext, R.id.eulaaccept);
		intent = nextActivity(PrivacyActivity.class);
		Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
		click(privacy, R.id.privacydecline);
		press(DialogInterface.BUTTON_POSITIVE);
		privacy.finish();
		shadowOf(launch).receiveResult(intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
		assertTrue(launch.isFinishing());

		// The EULA accepted above is remembered, so this run starts at the privacy screen.
		launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		accept(launch, PrivacyActivity.class, R.id.privacytext, R.id.privacyaccept);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(launch.isFinishing());
	}

	@Test
	public void unsupportedVersionOffersTheUpgrade() throws Exception {
		// The permitted versions become 0.9 only, so this build's version is refused.
		server.configuration("residential").putArray("permissibleVersions").add("0.9");
		try {
			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			look(launch, "LaunchActivity-upgrade");
			press(DialogInterface.BUTTON_POSITIVE);
			Intent store = shadowOf(launch).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertTrue(store.getDataString().startsWith("http"));
		} finally {
			// The server outlives the test, so 1.0 is permitted again for the tests after it.
			server.configuration("residential").putArray("permissibleVersions").add("1.0");
		}
	}

	@Test
	public void noNetworkEndsTheAppWithAnAlert() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the active-network info and the network list are emptied, so either way of asking
		// finds no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The shadow sends no connectivity change by itself, so the broadcast tells the activity's
		// receiver.
		launch.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertEquals("Network Error", shadowOf((AlertDialog) dialog()).getTitle());
		look(launch, "LaunchActivity-nonetwork");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(launch.isFinishing());
	}

	@Test
	public void serverClockMismatchWarnsThenOpensTheGuide() throws Exception {
		signedInBefore("jsmith", "tvconnect1");
		server.configuration("residential").put("permissibleServerTimeDifference", -1);
		try {
			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			press(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> "Warning".equals(title()));
			// the server's clock is within seconds of this one: the warning comes from the configured limit
			assertTrue(Math.abs(CTVCMiddleware.getInstance().getClientOffset()) < 5000);
			look(launch, "LaunchActivity-clock");
			press(DialogInterface.BUTTON_POSITIVE);
			nextActivity(MainActivity.class);
		} finally {
			// The limit goes back to 300 for the tests after it.
			server.configuration("residential").put("permissibleServerTimeDifference", 300);
		}
	}

	@Test
	public void x1CustomerIsSentToTheX1App() throws Exception {
		// the same back-end, where the user is an X1 customer and the configuration names the X1 app
		File data = Files.createTempDirectory("backend").toFile();
		// The stub files are copied so that the edit to users.json leaves stubs/backend unchanged.
		for (File f : new File("stubs/backend").listFiles())
			if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		// Only the first "x1": false is changed, and it has to match the file's spacing exactly.
		// Without a match the file is written back unchanged and the wait for the X1 alert times
		// out.
		Files.write(new File(data, "users.json").toPath(), new String(Files.readAllBytes(new File(data, "users.json").toPath()), "UTF-8")
				.replaceFirst("\"x1\": false", "\"x1\": true").getBytes("UTF-8"));
		server.stop();
		// A new server on the copy replaces the shared one. The finally block puts one back on
		// stubs/backend.
		server = new BackendServer(data).start();
		server.configuration("residential").putObject("X1").put("downloadLink", "http://127.0.0.1:8089/x1")
				.put("redirectBody", "Watch with the X1 app.").put("redirectTitle", "X1").put("appId", "com.example.x1");
		try {
			signedInBefore("jsmith", "tvconnect1");
			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			press(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> "X1".equals(title()));
			assertEquals("Watch with the X1 app.", message());
			look(launch, "LaunchActivity-x1");
			press(DialogInterface.BUTTON_POSITIVE);
			// The positive button opens the configured download link.
			assertEquals("http://127.0.0.1:8089/x1", shadowOf(launch).getNextStartedActivity().getDataString());
		} finally {
			server.stop();
			server = new BackendServer(new File("stubs/backend")).start();
		}
	}

	@Test
	public void setupErrorEndsTheApp() throws Exception {
		server.stop();
		// try-with-resources closes this socket before the finally block starts the server again.
		try (ServerSocket down = MiddlewareTestBase.unansweredPort()) {
			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			assertEquals("Sorry, Brightline Player is currently not available.", message());
			look(launch, "LaunchActivity-setuperror");
			press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(launch.isFinishing());
		} finally {
			server.start();
		}
	}

	@Test
	public void networkBackBindsTheDrmAndNetworkLostAlerts() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		nextActivity(EulaActivity.class);
		// Counts the bindings made so far, so the wait below sees only the one the broadcast
		// causes.
		final int binds = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
		launch.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() > binds);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		launch.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		waitFor(() -> "Network Error".equals(title()));
	}

	/** Follows the app to an agreement screen, checks its text and accepts it */
	private void accept(LaunchActivity launch, Class<? extends Activity> screen, int text, int button) throws Exception {
		Intent intent = nextActivity(screen);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Over 100 characters means the agreement text itself was loaded, not an empty view.
		assertTrue(((TextView) activity.findViewById(text)).getText().length() > 100);
		// the text keeps its line breaks
		assertTrue(((TextView) activity.findViewById(text)).getText().toString().contains("(version 1.0)\n\n"));
		look(activity, screen.getSimpleName());
		click(activity, button);
		assertTrue(activity.isFinishing());
		shadowOf(launch).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
	}
}
