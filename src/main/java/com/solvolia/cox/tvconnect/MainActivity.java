/*
 * Runs the main screen after launch or login: it adds the guide fragment, restores a channel, and
 * starts the emergency alert handler and the guide download. It is also the guide's listener for
 * channel changes, reminders and recordings. Reminders leave as AlarmManager broadcasts, while
 * recordings and feedback leave as service starts whose outcomes return as broadcasts to
 * statusReceiver and show as dialogs. The middleware is paused in onStop and resumed in onRestart,
 * and a failed resume sends the user to login.
 */
package com.solvolia.cox.tvconnect;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.VideoView;

import com.nexstreaming.nexplayerengine.NexCaptionRenderer;
import com.solvolia.cox.tvconnect.EAS.EANVideoListener;
import com.solvolia.cox.tvconnect.EAS.EASHandler;
import com.solvolia.cox.tvconnect.Guide.GridViewFragment;
import com.solvolia.cox.tvconnect.Launch.LaunchActivity;
import com.solvolia.cox.tvconnect.Login.LoginActivity;
import com.solvolia.cox.tvconnect.VideoView.CaptionOptionManager;
import com.solvolia.cox.tvconnect.VideoView.CaptionOptions;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface;
import com.solvolia.cox.tvconnect.middleware.data.DVR;
import com.solvolia.cox.tvconnect.middleware.data.Event;
import com.solvolia.cox.tvconnect.middleware.data.FeedbackRequest;
import com.solvolia.cox.tvconnect.middleware.data.Station;
import com.solvolia.cox.tvconnect.middleware.data.User;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.services.FeedbackService;
import com.solvolia.cox.tvconnect.middleware.services.GuideService;
import com.solvolia.cox.tvconnect.middleware.services.RDVRService;

import java.util.Calendar;

/**
 * The main screen: hosts the guide, starts the guide download and the emergency alerts, and
 * carries out the guide's reminder, recording and play requests.
 */
public class MainActivity extends Activity implements CTVCInterfaces.EventActionsListener,
		CTVCMiddlewareInterface.CTVCMiddlewareBackgroundingInterface {
	private static final String TAG = MainActivity.class.getName();

	/**
	 * Shared singleton that carries the reminder launch flag and the last played channel between
	 * screens.
	 */
	private CTVCMiddleware middleware;
	/**
	 * Null only when onCreate sent the app to the launch screen.
	 */
	private EASHandler easHandler;
	private Station currentStation;
	/**
	 * Made once per activity and reconfigured on each channel change.
	 */
	private NexCaptionRenderer captionRenderer;
	/**
	 * Non-null only while an alert video is on screen.
	 */
	private VideoView eanVideoView;

	// Shows what RDVRService and FeedbackService report; a conflict can be resent as "always".
	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "Got broadcast " + action);
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			// Feedback results choose their message from a boolean extra, false when missing. Both
			// recording actions take their title and message from the intent.
			if ("FEEDBACK_STATUS".equals(action)) {
				builder.setTitle("Feedback").setMessage(intent.getBooleanExtra("FEEDBACK_STATUS", false)
						? "Thank you for your feedback." : "Your feedback could not be sent. Please try again later.");
			} else {
				builder.setTitle(intent.getStringExtra(RDVRService.RECORDING_STATUS_TITLE))
						.setMessage(intent.getStringExtra(RDVRService.RECORDING_STATUS_MESSAGE));
			}
			// Only a conflict offers a retry: the ALWAYS button resends the same request with the
			// conflict alert off, reading numbers that default to 0 when absent.
			if ("DVR_RECORDING_CONFLICT".equals(action)) {
				builder.setPositiveButton(CTVCMiddleware.RecordingOption.ALWAYS.getOptionTitle(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startRecording(intent.getLongExtra(RDVRService.RDVR_EVENT_ID, 0), intent.getLongExtra(RDVRService.RDVR_SOURCE_ID, 0),
								intent.getStringExtra(RDVRService.RDVR_CCMAC), intent.getIntExtra(RDVRService.RDVR_CHANNEL_NUMBER, 0),
								CTVCMiddleware.RecordingOption.ALWAYS, false);
					}
				}).setNegativeButton("Cancel", null);
			} else {
				builder.setPositiveButton("OK", null);
			}
			builder.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		middleware = CTVCMiddleware.getInstance();
		// Launch and Login set the middleware up before they come here; anything else (a cold
		// start from a reminder notification) goes through the launch screen with its extras.
		if (savedInstanceState == null && !getIntent().getBooleanExtra("fromStart", false)) {
			Intent launch = new Intent(this, LaunchActivity.class);
			// Extras are copied so the launch screen receives whatever this intent carried.
			if (getIntent().getExtras() != null) launch.putExtras(getIntent().getExtras());
			startActivity(launch);
			// Finishing and returning keep the rest of onCreate from running, so no receiver,
			// alert handler or service is set up for this instance.
			finish();
			return;
		}
		setContentView(R.layout.mainview);
		setTitle(R.string.title_activity_grid);
		// On recreation the fragment manager restores the tagged grid fragment; adding it again
		// would stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.mainLayout, new GridViewFragment(), "grid").commit();
		}
		captionRenderer = new NexCaptionRenderer(this);
		CaptionOptions.setContext(this);

		IntentFilter filter = new IntentFilter("DVR_RECORDING_STATUS");
		filter.addAction("DVR_RECORDING_CONFLICT");
		filter.addAction("FEEDBACK_STATUS");
		// Unregistered in onDestroy; broadcasts can show dialogs only from this point on.
		registerReceiver(statusReceiver, filter);

		// A reminder launch opens the reminder's channel by source id. The flag is cleared next,
		// so later creates fall back to the last played channel.
		Station station = middleware.launchedFromReminder
				? DatabaseManager.getActiveInstance(this).getStationBySourceId(middleware.reminderChannelSourceId)
				: middleware.getLastPlayedChannel();
		middleware.launchedFromReminder = false;
		setChannel(station);

		easHandler = new EASHandler(this);
		easHandler.startEASService();
		// The guide fills only after GuideService broadcasts its channels.
		startService(new Intent(this, GuideService.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// 0 means the intent has no channel extra, and the current station stays as it is.
		long sourceId = intent.getLongExtra("channelSourceId", 0);
		if (sourceId != 0) {
			setChannel(DatabaseManager.getActiveInstance(this).getStationBySourceId(sourceId));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onRestart; the middleware reports the resume outcome through
		// middlewareResumeCallback.
		middleware.pauseMiddleware();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		middleware.resumeMiddleware(this);
	}

	@Override
	public void middlewareResumeCallback(boolean successful, NDSError error) {
		// On failure the user must acknowledge a non-cancelable dialog, and OK leads to login.
		if (successful) return;
		Log.d(TAG, "Middleware resume failed: " + error.getMessage());
		new AlertDialog.Builder(this).setTitle(R.string.inactivityDialogTitle).setMessage(error.getMessage())
				.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showLogin();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// The receiver and easHandler are both set up only past the launch redirect, so this check
		// also guards the unregister.
		if (easHandler != null) {
			easHandler.stopEASService();
			unregisterReceiver(statusReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		easHandler.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.filters:
			GridViewFragment.filterDrawer.animateToggle();
			return true;
		case R.id.menu_Feedback:
			showFeedback();
			return true;
		case R.id.menu_signout:
			// Logout comes first; showLogin then stops alerts and finishes this screen.
			middleware.logout();
			showLogin();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showLogin() {
		// Alerts stop before the login screen starts and this one finishes.
		easHandler.stopEASService();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	private void showFeedback() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.FeedbackHeader);
		dialog.setContentView(R.layout.feedback);
		dialog.findViewById(R.id.sendFeedback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				User user = middleware.getCurrentUser();
				// Client IP, business name and business type are sent as null. The app version
				// comes from shared preferences and is empty if never stored.
				FeedbackRequest feedback = new FeedbackRequest(
						((EditText) dialog.findViewById(R.id.feedbackFormName)).getText().toString(),
						((EditText) dialog.findViewById(R.id.feedbackFormEmail)).getText().toString(),
						String.valueOf(((Spinner) dialog.findViewById(R.id.feedbackFormFeedbackType)).getSelectedItem()),
						((EditText) dialog.findViewById(R.id.commentsAndSuggestion)).getText().toString(),
						"Android", Build.MODEL, Build.VERSION.RELEASE, getSharedPreferences(getString(R.string.tvcSPreferences), MODE_PRIVATE)
								.getString(getString(R.string.appVersion), ""),
						middleware.getInHome(), null, getString(R.string.app_name), null, null,
						user.getIsAnalog(), user.getControllerId(), user.getLineupId());
				// The request travels as a Parcelable extra keyed by FeedbackService.TAG.
				startService(new Intent(MainActivity.this, FeedbackService.class).putExtra(FeedbackService.TAG, feedback));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * PendingIntents match on the intent's component and data, not on its extras. The URI built
	 * from sourceId and eventId is what tells reminders apart while request code 0 is shared, and
	 * FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
	 */
	private PendingIntent reminderIntent(long sourceId, long eventId, String title) {
		Intent intent = new Intent(this, Reminder.class).setData(Reminder.getReminderUri(sourceId, eventId))
				.putExtra("channelSourceId", sourceId).putExtra("eventId", eventId)
				.putExtra("eventTitle", title).putExtra("message", title + " is starting now");
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * RTC_WAKEUP fires at wall-clock time even while the device sleeps. Setting a reminder again
	 * for the same source and event replaces the earlier alarm.
	 */
	@Override
	public void setReminder(long sourceId, long eventId, Calendar time, String title) {
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(),
				reminderIntent(sourceId, eventId, title));
	}

	/**
	 * Rebuilds an equal PendingIntent so cancel finds the alarm; time and title play no part in
	 * the match.
	 */
	@Override
	public void deleteReminder(long sourceId, long eventId, Calendar time, String title) {
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(reminderIntent(sourceId, eventId, title));
	}

	@Override
	public void setRecording(Station station, Event event) {
		// Records to the user's first DVR; an empty DVR list throws NoSuchElementException here.
		DVR dvr = middleware.getCurrentUser().getDvrList().iterator().next();
		// The first attempt records only when there is no conflict and asks for a conflict alert,
		// which can lead to the ALWAYS retry in statusReceiver.
		startRecording(event.getId(), station.getSourceId(), dvr.getCcMac(), station.getChannelNumber(),
				CTVCMiddleware.RecordingOption.IF_NO_CONFLICT, true);
	}

	private void startRecording(long eventId, long sourceId, String ccMac, int channelNumber,
			CTVCMiddleware.RecordingOption priority, boolean alertIfConflict) {
		// Priority travels as the enum's toString text.
		startService(new Intent(this, RDVRService.class).putExtra(RDVRService.RDVR_EVENT_ID, eventId)
				.putExtra(RDVRService.RDVR_SOURCE_ID, sourceId).putExtra(RDVRService.RDVR_CCMAC, ccMac)
				.putExtra(RDVRService.RDVR_CHANNEL_NUMBER, channelNumber)
				.putExtra(RDVRService.RDVR_PRIORITY, priority.toString())
				.putExtra(RDVRService.RDVR_ALERT_IF_CONFLICT, alertIfConflict));
	}

	@Override
	public Station getCurrentStation() {
		return currentStation;
	}

	@Override
	public void setChannel(Station station) {
		// Stored even when null, so getCurrentStation reflects the missing station; nothing else
		// changes in that case.
		currentStation = station;
		if (station == null) return;
		Log.d(TAG, "Playing channel " + station.getSourceId());
		middleware.setLastPlayedChannel(station);
		// Caption options are reloaded and applied to the renderer on every channel change.
		CaptionOptionManager.getCaptionOptions(this);
		CaptionOptionManager.setUpCaptions(captionRenderer, this);
	}

	@Override
	public void setCurrentPlayingTitle(String eventTitle) {
		setTitle(eventTitle);
	}

	@Override
	public void dialogShown() {
	}

	@Override
	public void dialogDismissed() {
	}

	public void onEASStart() {
		Log.d(TAG, "EAS alert started");
	}

	public void onEASEnd() {
		Log.d(TAG, "EAS alert ended");
	}

	/**
	 * Lays a new VideoView over the main layout and reports its progress to the listener: prepared
	 * means started, and completion means stopped.
	 */
	public void onEANStart(final String videoUri, final EANVideoListener listener) {
		Log.d(TAG, "EAN alert video " + videoUri);
		eanVideoView = new VideoView(this);
		((FrameLayout) findViewById(R.id.mainLayout)).addView(eanVideoView);
		eanVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				listener.onEANVideoStart();
			}
		});
		eanVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				listener.onEANVideoStop();
			}
		});
		eanVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Returning true marks the error handled, so the player skips the completion listener
			// and onEANVideoStop is not reported after an error.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				listener.onEANVideoError();
				return true;
			}
		});
		eanVideoView.setVideoURI(Uri.parse(videoUri));
		eanVideoView.start();
	}

	public void onEANEnd() {
		// Views may change only on the UI thread, so removal is posted there. The null check makes
		// a second end call do nothing.
		runOnUiThread(new Runnable() {
			public void run() {
				if (eanVideoView != null) {
					eanVideoView.stopPlayback();
					((FrameLayout) findViewById(R.id.mainLayout)).removeView(eanVideoView);
					eanVideoView = null;
				}
			}
		});
	}
}
