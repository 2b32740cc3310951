/*
 * Walks the login screen through Robolectric with UiTestBase helpers: setUpAsLaunchDoes prepares
 * state, then each test builds a LoginActivity, fills the form with type and submits. The tests
 * check the refused cases, whose messages come in dialogs answered with press; a successful login
 * that follows to MainActivity and remembers the user ID; the service spinner; the help and
 * privacy dialogs; and the settings screen's agreement buttons against the showeula preference. A
 * last test checks that a pause during a pending login leaves the form usable.
 */
package com.solvolia.cox.tvconnect.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.MainActivity;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.UiTestBase;
import com.solvolia.cox.tvconnect.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest extends UiTestBase {

	@Test
	public void emptyFieldsAndWrongCredentialsAreRefusedAndRightOnesOpenTheGuide() throws Exception {
		setUpAsLaunchDoes();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty, the user ID is checked first.
		click(login, R.id.submitButton);
		assertEquals("User ID is empty", message());
		press(DialogInterface.BUTTON_NEUTRAL);

		type(login, "jsmith", "");
		click(login, R.id.submitButton);
		assertEquals("Password is empty", message());
		press(DialogInterface.BUTTON_NEUTRAL);

		// rememberUsername is checked before the wrong attempt, and its effect is tested only
		// after the right one.
		type(login, "jsmith", "wrong");
		((android.widget.CheckBox) login.findViewById(R.id.rememberUsername)).setChecked(true);
		click(login, R.id.submitButton);
		// The login answer arrives asynchronously, so the wait ends once submit is enabled again
		// and the error dialog is showing.
		waitFor(() -> login.findViewById(R.id.submitButton).isEnabled() && dialog().isShowing());
		assertEquals("The User ID or password you entered is incorrect.", message());
		look(login, "LoginActivity-wrong");
		press(DialogInterface.BUTTON_POSITIVE);

		type(login, "jsmith", "tvconnect1");
		click(login, R.id.submitButton);
		follow(MainActivity.class);
		// A fresh LoginActivity shows jsmith because the box was checked when the login succeeded.
		assertEquals("jsmith", ((EditText) Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void serviceChoiceHelpPrivacyAndSettings() throws Exception {
		setUpAsLaunchDoes();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Spinner services = (Spinner) login.findViewById(R.id.serviceTypeSpinner);
		// Residential is preselected with the business banner invisible; the item at index 1 makes
		// the banner visible.
		assertEquals("Residential", services.getSelectedItem());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.businessBanner).getVisibility());
		services.setSelection(1);
		waitFor(() -> login.findViewById(R.id.businessBanner).getVisibility() == View.VISIBLE);
		look(login, "LoginActivity-business");

		click(login, R.id.needLoginHelp);
		assertEquals(login.getString(R.string.needLoginHelpTitle), shadowOf((AlertDialog) dialog()).getTitle());
		assertTrue(((TextView) shadowOf((AlertDialog) dialog()).getView()).getText().toString().startsWith("Use the User ID"));
		look(login, "LoginActivity-help");
		press(DialogInterface.BUTTON_POSITIVE);

		click(login, R.id.privacyHelp);
		Dialog privacy = dialog();
		// substring(0, 7) is compared with PRIVACY, so the text must hold at least seven
		// characters.
		assertEquals("PRIVACY", ((TextView) privacy.findViewById(R.id.privacytextpop)).getText().toString().substring(0, 7));
		assertTrue(((TextView) privacy.findViewById(R.id.privacytextpop)).getText().toString().contains("(version 1.0)\n\n"));
		look(login, "LoginActivity-privacy");
		privacy.dismiss();

		// the settings show the agreement; Decline only closes them, Accept records it and goes back to the login
		SharedPreferences prefs = login.getSharedPreferences("tvcSPreferences", 0);
		// Setting showeula to true makes both outcomes visible: Decline leaves it true, and Accept
		// sets it to false.
		prefs.edit().putBoolean("showeula", true).commit();
		login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		SettingsActivity settings = follow(SettingsActivity.class);
		assertTrue(((TextView) settings.findViewById(R.id.eulatext)).getText().toString().startsWith("END USER LICENSE"));
		assertTrue(((TextView) settings.findViewById(R.id.eulatext)).getText().toString().contains("(version 1.0)\n\n"));
		look(settings, "SettingsActivity");
		click(settings, R.id.euladecline);
		assertTrue(settings.isFinishing());
		// Decline only finishes the settings screen and starts nothing.
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertTrue(prefs.getBoolean("showeula", false));

		login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		settings = follow(SettingsActivity.class);
		click(settings, R.id.eulaaccept);
		assertTrue(settings.isFinishing());
		assertFalse(prefs.getBoolean("showeula", true));
		// Accept starts LoginActivity again.
		follow(LoginActivity.class);
	}

	@Test
	public void loginPendingAtPauseLeavesTheFormUsable() throws Exception {
		setUpAsLaunchDoes();
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		type(screen.get(), "jsmith", "tvconnect1");
		// The click is not waited on, so the pause and resume happen while the login is still
		// pending.
		screen.get().findViewById(R.id.submitButton).performClick();
		screen.pause().resume();
		assertTrue(screen.get().findViewById(R.id.submitButton).isEnabled());
		assertTrue(screen.get().findViewById(R.id.username).isEnabled());
	}

	/**
	 * Sets both fields; an empty string leaves that field empty, as the empty-password case needs.
	 */
	private static void type(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
	}
}
