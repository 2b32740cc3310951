/*
 * Posts user feedback as JSON to a feedback URL on an IntentService worker thread and broadcasts
 * whether the post succeeded. Callers put a FeedbackRequest parcelable in the intent under the
 * extra key TAG. postFeedback copies its fields into a JSONObject, builds the URL from the device
 * ANDROID_ID and the saToken stored in shared preferences, and posts it with CoxHttpClient. A
 * global FEEDBACK_STATUS broadcast then carries true only for an HTTP 200 response.
 */
package com.solvolia.cox.tvconnect.middleware.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.solvolia.cox.tvconnect.middleware.CiscoHttp.NDSHttpResponse;
import com.solvolia.cox.tvconnect.middleware.R;
import com.solvolia.cox.tvconnect.middleware.data.FeedbackRequest;
import com.solvolia.cox.tvconnect.middleware.util.CSLDataManager;
import com.solvolia.cox.tvconnect.middleware.util.CoxHttpClient;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackService extends IntentService {
	
	/**
	 * Also the extra key the FeedbackRequest is read from, so senders must use
	 * FeedbackService.TAG.
	 */
	public static final String TAG = FeedbackService.class.getName();

	public FeedbackService() {
		// This name is given to the worker thread.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService handles queued intents one at a time, so several submissions are posted in
		// order.
		postFeedback(intent);
	}

	private void postFeedback(Intent intent) {
		boolean feedbackSuccess = false;
		FeedbackRequest feedback  = intent.getParcelableExtra(TAG);
        Log.d(TAG,"Got feedback from Main Activity " + feedback.toString() );
        String udid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), MODE_PRIVATE);
        // Null when no token is stored; it is passed to the URL builder as it is.
        String saToken = settings.getString(getString(R.string.saToken), null);
        JSONObject feedbackRequest = new JSONObject();
		try {
			feedbackRequest.put("name",feedback.getName());
			feedbackRequest.put("email",feedback.getEmail());
			feedbackRequest.put("feedbackType",feedback.getFeedbackType());
			feedbackRequest.put("comments",feedback.getComments());
			feedbackRequest.put("platform",feedback.getPlatform());
			feedbackRequest.put("deviceType",feedback.getDeviceType());
			feedbackRequest.put("osVersion",feedback.getOsVersion());
			feedbackRequest.put("ctvcVersion",feedback.getCtvcVersion());
			feedbackRequest.put("inHome",feedback.getInHome());
			feedbackRequest.put("clientIp",feedback.getClientIp());
			feedbackRequest.put("appName",feedback.getAppName());
			feedbackRequest.put("businessName",feedback.getBusinessName());
			feedbackRequest.put("businessType",feedback.getBusinessType());
			feedbackRequest.put("isAnalog",feedback.getIsAnalog());
			feedbackRequest.put("controllerId",feedback.getControllerId());
			feedbackRequest.put("lineupId",feedback.getLineupId());
            Log.d(TAG, " Sending user feedback to feedback url at " + CSLDataManager.getFeedbackUrl(udid, saToken) + " With data : " + feedbackRequest.toString());
            NDSHttpResponse response = CoxHttpClient.postJsonToUrl(
							CSLDataManager.getFeedbackUrl(udid, saToken),
							feedbackRequest);
            // A null response, a missing HTTP response, or any status other than 200 counts as
            // failure.
            if (response != null && response.getResponse() != null) {
            	Log.d(TAG, " GOT FEEDBACK RESPONSE WITH STATUS CODE " + response.getResponse().getStatusLine().getStatusCode());
				if (response.getResponse().getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    feedbackSuccess = true;
                }
			}
		} catch (JSONException e) {
			// JSON, protocol and IO errors are only printed, which leaves feedbackSuccess false.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // The status goes out after a failure to post as well, so the waiting screen shows it.
        Intent i = new Intent("FEEDBACK_STATUS")
                .putExtra("FEEDBACK_STATUS", feedbackSuccess);
        // This is the global Context broadcast, not LocalBroadcastManager, so receivers register
        // through Context.registerReceiver.
        sendBroadcast(i);
	}

}
