/*
 * Robolectric tests of the main screen. Each test starts from guide(), which signs a user in,
 * opens MainActivity and waits for the guide to fill. The test then taps guide cells, dialog
 * buttons and menu items. It checks what the app saves in "tvcSPreferences", the alarms,
 * notifications and service starts it makes, and the alert texts it shows. later() picks a cell
 * whose programme is still ahead, and details() opens that cell's details dialog and checks its
 * text. Several checks depend on the stub back end's data, such as the DVR id expected in the
 * record intent.
 */
package com.solvolia.cox.tvconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nexstreaming.nexplayerengine.NexClosedCaption.CaptionColor;
import com.solvolia.cox.tvconnect.Guide.GuideCell;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSImageCache;
import com.solvolia.cox.tvconnect.Launch.LaunchActivity;
import com.solvolia.cox.tvconnect.Login.LoginActivity;
import com.solvolia.cox.tvconnect.middleware.services.RDVRService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Native graphics mode makes look() draw real pixels into its PNGs instead of blank bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends UiTestBase {

	@Test
	public void playingAChannelGivesItAndTheCaptionStyleToThePlayer() throws Exception {
		MainActivity main = guide();
		// the caption style the user saved
		prefs().edit().putBoolean("android", false).putString("textColor", "YELLOW").putString("backgroundColor", "BLUE")
				.putString("edge", "raised").commit();
		((ViewGroup) main.findViewById(R.id.channelView)).getChildAt(1).performClick();

		// the station of the second row, whose programmes the row shows
		int height = (int) main.getResources().getDimension(R.dimen.guide_cell_height);
		// Stays 0 unless some cell lies in the second row.
		long row = 0;
		// A cell's row is its top margin divided by the cell height; for example, a margin of
		// twice the height gives row 2. Every cell in row 1 belongs to the same station, so it
		// does not matter which one is kept.
		for (GuideCell gc : cells(main))
			if (((ViewGroup.MarginLayoutParams) gc.getLayoutParams()).topMargin / height == 1) row = gc.getStation().getSourceId();
		// The played station must be the row's station, and its id is saved as the last played
		// channel.
		assertEquals(row, main.getCurrentStation().getSourceId());
		assertEquals(row, prefs().getLong("last_played_channel", 0));
		// Read by reflection because the renderer is private to the activity; the saved colour and
		// edge strings must arrive as its enum and flag values.
		Object renderer = field(main, "captionRenderer");
		assertEquals(CaptionColor.YELLOW, field(renderer, "fgColor"));
		assertEquals(CaptionColor.BLUE, field(renderer, "windowColor"));
		assertEquals(true, field(renderer, "raise"));
	}

	@Test
	public void reminderSetFiresOpensAndIsDeleted() throws Exception {
		MainActivity main = guide();
		// Reminders and recordings need a programme that has not started yet.
		GuideCell cell = later(main);
		details(main, cell);
		// The first tap on the reminder button sets the reminder: an alarm at the programme's
		// start time, and a preference key built from the event id.
		click(dialog(), R.id.miReminder);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(cell.getStartTime().getTimeInMillis(), alarm.triggerAtTime);
		assertTrue(prefs().contains("Reminder.TS." + cell.getEventId()));

		// the alarm fires: the notification tells of the programme and opens its channel
		alarm.operation.send();
		// Firing the alarm posts the notification asynchronously, so the test idles the looper
		// until the notification appears.
		waitFor(() -> !shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		Notification note = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertTrue(shadowOf(note).getContentText().toString().startsWith(cell.getEvent().getTitle()));
		// Once the reminder fires, both of its preference keys are gone.
		assertTrue(!prefs().contains("Reminder.TS." + cell.getEventId()) && !prefs().contains("Reminder.Title." + cell.getEventId()));
		// The notification's content intent must target MainActivity.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// Delivered to the running activity, the intent switches playback to the reminded channel.
		mainScreen.newIntent(open);
		assertEquals(cell.getStation().getSourceId(), main.getCurrentStation().getSourceId());
		// with the app closed, the notification goes through the start-up with its channel
		Robolectric.buildActivity(MainActivity.class, open).setup();
		// A newly built MainActivity passes the channel on to LaunchActivity as "channelSourceId".
		assertEquals(cell.getStation().getSourceId(), nextActivity(LaunchActivity.class).getLongExtra("channelSourceId", 0));

		// set again, then deleted from the details dialog
		details(main, cell);
		// The fired reminder was removed, so this tap sets it again.
		click(dialog(), R.id.miReminder);
		assertNotNull(alarms.getNextScheduledAlarm());
		details(main, cell);
		look(main, "MainActivity-details");
		// With the reminder set, the same button now deletes it: the alarm is cancelled and its
		// keys are removed.
		click(dialog(), R.id.miReminder);
		assertNull(alarms.getNextScheduledAlarm());
		assertTrue(!prefs().contains("Reminder.Title." + cell.getEventId()));
	}

	@Test
	public void recordingGivesItsStatusAndAConflictCanBeForced() throws Exception {
		MainActivity main = guide();
		GuideCell cell = later(main);
		details(main, cell);
		// Recording starts the recording service with the DVR the stub back end gives this user.
		click(dialog(), R.id.miRecord);
		waitFor(() -> dialog().isShowing() && "Recording Scheduled Successfully".equals(title()));
		// host() appends each service start in order, so the last entry is this request.
		Intent record = startedServices.get(startedServices.size() - 1);
		assertEquals(RDVRService.class.getName(), record.getComponent().getClassName());
		assertEquals("0019A6B3C401", record.getStringExtra(RDVRService.RDVR_CCMAC));
		look(main, "MainActivity-recorded");
		press(DialogInterface.BUTTON_POSITIVE);

		// the same programme again clashes with the first recording
		details(main, cell);
		// A second request for the same programme must produce the conflict alert.
		click(dialog(), R.id.miRecord);
		waitFor(() -> dialog().isShowing() && "Recording Conflict".equals(title()));
		look(main, "MainActivity-conflict");
		// Confirming the conflict resends the request with priority "always" for the same event.
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> dialog().isShowing() && "Recording Scheduled Successfully".equals(title()));
		Intent forced = startedServices.get(startedServices.size() - 1);
		assertEquals("always", forced.getStringExtra(RDVRService.RDVR_PRIORITY));
		assertEquals(cell.getEventId(), forced.getLongExtra(RDVRService.RDVR_EVENT_ID, 0));
	}

	@Test
	public void feedbackIsSentAndItsStatusShown() throws Exception {
		MainActivity main = guide();
		// The feedback form opens from the options menu.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_Feedback));
		Dialog form = dialog();
		((EditText) form.findViewById(R.id.feedbackFormName)).setText("Jo Smith");
		((EditText) form.findViewById(R.id.feedbackFormEmail)).setText("jo@example.com");
		((EditText) form.findViewById(R.id.commentsAndSuggestion)).setText("Nice guide");
		look(main, "MainActivity-feedback");
		click(form, R.id.sendFeedback);
		waitFor(() -> dialog().isShowing() && "Feedback".equals(title()));
		assertEquals("Thank you for your feedback.", message());
		// The stub server keeps each feedback body as JSON; the last one posted must carry the
		// typed comments.
		assertEquals("Nice guide", server.feedback.get(server.feedback.size() - 1).get("comments").asText());
	}

	@Test
	public void resumeAfterTheInactivityTimeoutLeadsToLogin() throws Exception {
		MainActivity main = guide();
		// Pausing and stopping the activity is the same as the app going to the background.
		mainScreen.pause().stop();
		// Backdates the background time by 601 seconds (10 minutes and 1 second), which this test
		// treats as past the inactivity timeout.
		prefs().edit().putLong("App_Background_Time", System.currentTimeMillis() - 601 * 1000).commit();
		mainScreen.restart().start().resume();
		// On resume, the app compares the background time with the timeout and shows the
		// inactivity alert.
		waitFor(() -> dialog().isShowing() && main.getString(R.string.inactivityDialogTitle).equals(title()));
		// Accepting the alert must lead to LoginActivity.
		press(DialogInterface.BUTTON_POSITIVE);
		nextActivity(LoginActivity.class);
	}

	@Test
	public void detailsFetchTheChannelLogoOverAnEmptyCacheFile() throws Exception {
		MainActivity main = guide();
		GuideCell cell = later(main);
		// an empty file in the image cache, as an unfinished download leaves it
		new FileOutputStream(new File((File) field(NDSImageCache.getInstance(main), "cacheDir"), cell.getStation().getSourceId() + ".png")).close();
		details(main, cell);
		ImageView logo = (ImageView) dialog().findViewById(R.id.miChannelLogo);
		// Even with the zero-length cache file present, the details dialog must still get a logo
		// drawable.
		waitFor(() -> logo.getDrawable() != null);
	}

	/** A programme cell of a later programme */
	private static GuideCell later(MainActivity main) {
		// The cell must start more than 60 seconds from now and must hold a real event, so an
		// alarm or recording for it is still in the future.
		for (GuideCell gc : cells(main))
			if (gc.getStartTime().getTimeInMillis() > System.currentTimeMillis() + 60000 && !gc.getEvent().getIsEmpty()) return gc;
		// Fails the test when the visible part of the guide has no such cell.
		throw new AssertionError("no later programme in view");
	}

	/** Opens the details of the cell's programme: its title, channel and time */
	private static void details(MainActivity main, GuideCell cell) throws Exception {
		// Clicking a cell opens its details dialog. The test waits until the dialog's title view
		// exists before reading it.
		cell.performClick();
		waitFor(() -> dialog().findViewById(R.id.miTitle) != null);
		assertEquals(cell.getEvent().getTitle(), text(R.id.miTitle));
		assertEquals(cell.getStation().getName(), text(R.id.miChannelName));
		// The channel line is the call sign, a slash and the channel number; for example, call
		// sign ABC on channel 5 gives "ABC / 5".
		assertEquals(cell.getStation().getCallSign() + " / " + cell.getStation().getChannelNumber(), text(R.id.miChannelCallSignNumber));
		SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
		// Times use a 12-hour US format, for example "7:30 PM - 8:00 PM".
		assertEquals(time.format(cell.getEvent().getStartTime()) + " - " + time.format(cell.getEvent().getEndTime()), text(R.id.miShowtime));
	}

	private static String text(int id) throws Exception {
		// Waits through dialog() for a showing dialog and then reads the view's text.
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. This is the same preferences file that signedInBefore writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("tvcSPreferences", 0);
	}
}
