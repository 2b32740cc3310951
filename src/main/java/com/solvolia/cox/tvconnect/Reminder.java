/*
 * Receives a reminder broadcast, deletes that reminder's two saved preference entries, and posts a
 * notification that opens MainActivity with the same station and event ids. The extras
 * channelSourceId, eventId, message and eventTitle supply the notification's content. The incoming
 * data URI is passed on to the activity intent. getReminderUri builds URIs of the form
 * station/<sourceId>/event/<eventId> under REMINDER_URI_BASE.
 */
package com.solvolia.cox.tvconnect;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class Reminder extends BroadcastReceiver {

    private final static String LOG_TAG = "Reminder";
    public final static String REMINDER_URI_BASE = "http://com.solvolia.cox.tvconnect/reminder/";

    /**
     * Example: sourceId 12 and eventId 345 give REMINDER_URI_BASE followed by
     * "station/12/event/345".
     */
    public final static Uri getReminderUri(long sourceId, long eventId) {
        return Uri.parse(REMINDER_URI_BASE + "station/" + sourceId + "/event/" + eventId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d(LOG_TAG, String.format("Generating notification for reminder. Intent data: %s, extras: %s ", intent.getDataString(),
                intent.getExtras()));

        // Missing extras default to 0, so the preference keys removed below would then end in 0.
        long sourceId = intent.getLongExtra("channelSourceId", 0);
        long eventId = intent.getLongExtra("eventId", 0);

        // remove the SP entries
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
        // Both keys use the event id, as when the reminder was set.
        settings.edit().remove("Reminder.TS." + eventId).apply();
        settings.edit().remove("Reminder.Title." + eventId).apply();

        CharSequence title = context.getString(R.string.app_name);
        long when = System.currentTimeMillis();

        Notification.Builder nbuilder = new Notification.Builder(context);
        nbuilder.setSmallIcon(R.drawable.ctvcicon).setWhen(when).setAutoCancel(true).setContentTitle(title);
        nbuilder.setContentText(intent.getStringExtra("message"));

        Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already on the back stack,
        // delivering this intent to it instead of creating a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("channelSourceId", sourceId);
        notificationIntent.putExtra("eventId", eventId);
        notificationIntent.setData(intent.getData());

        // Extras are ignored when Android matches PendingIntents, but the data URI is not, so
        // reminders with different URIs get separate PendingIntents even with request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, 0);
        nbuilder.setContentIntent(contentIntent);

        Notification notification = nbuilder.getNotification();
        // The tag is the eventTitle extra and the id is eventId cast to int, defaulting to 1 here.
        // A repeat with the same tag and id replaces the earlier notification. The cast keeps only
        // the low 32 bits, so 4294967297 becomes 1.
        mNotificationManager.notify(intent.getStringExtra("eventTitle"), (int) intent.getLongExtra("eventId", 1),
                notification);
    }
}
