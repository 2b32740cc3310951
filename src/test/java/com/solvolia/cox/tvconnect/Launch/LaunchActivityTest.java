package com.solvolia.cox.tvconnect.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.MainActivity;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.UiTestBase;
import com.solvolia.cox.tvconnect.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest extends UiTestBase {

	@Test
	public void firstRunGoesThroughEulaPrivacyAndLoginToTheGuide() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		look(launch, "LaunchActivity");

		accept(launch, EulaActivity.class, R.id.eulatext, R.id.eulaaccept);
		accept(launch, PrivacyActivity.class, R.id.privacytext, R.id.privacyaccept);
		look(launch, "LaunchActivity-parental");
		press(DialogInterface.BUTTON_POSITIVE);

		LoginActivity login = follow(LoginActivity.class);
		look(login, "LoginActivity");
		((EditText) login.findViewById(R.id.username)).setText("jsmith");
		((EditText) login.findViewById(R.id.password)).setText("tvconnect1");
		click(login, R.id.submitButton);

		MainActivity main = follow(MainActivity.class);
		assertTrue(main.getIntent().getBooleanExtra("fromStart", false));
		final ViewGroup channels = (ViewGroup) main.findViewById(R.id.channelView);
		final ViewGroup grid = (ViewGroup) main.findViewById(R.id.gridView);
		waitFor(() -> channels.getChildCount() > 0 && grid.getChildCount() > 1 && !ShadowDialog.getLatestDialog().isShowing());
		look(main, "MainActivity");
	}

	/** Follows the app to an agreement screen, checks its text and accepts it */
	private void accept(LaunchActivity launch, Class<? extends Activity> screen, int text, int button) throws Exception {
		Intent intent = nextActivity(screen);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertTrue(((TextView) activity.findViewById(text)).getText().length() > 100);
		look(activity, screen.getSimpleName());
		click(activity, button);
		assertTrue(activity.isFinishing());
		shadowOf(launch).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
	}
}
