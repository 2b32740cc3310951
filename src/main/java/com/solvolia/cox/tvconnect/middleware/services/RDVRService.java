/*
 * Takes a recording request from intent extras and loads the station, event and DVR from the local
 * database. It posts a JSON scheduling request to the recording URL, then polls a status URL with
 * a Timer until a final status comes back. Each outcome goes out as a broadcast with action
 * "DVR_RECORDING_STATUS" or "DVR_RECORDING_CONFLICT", carrying title and message extras built by
 * the static message helpers. onHandleIntent runs on the IntentService worker thread, but polling
 * runs on a separate Timer thread after it returns. The two share the event, station and DVR only
 * through the inner task's fields, which are set before the timer is scheduled.
 */
package com.solvolia.cox.tvconnect.middleware.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CiscoHttp.NDSHttpResponse;
import com.solvolia.cox.tvconnect.middleware.R;
import com.solvolia.cox.tvconnect.middleware.RecordingStatus;
import com.solvolia.cox.tvconnect.middleware.data.DVR;
import com.solvolia.cox.tvconnect.middleware.data.Event;
import com.solvolia.cox.tvconnect.middleware.data.Station;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;
import com.solvolia.cox.tvconnect.middleware.util.CSLDataManager;
import com.solvolia.cox.tvconnect.middleware.util.CoxHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main background service for RDVR functionality
 *
 */
public class RDVRService extends IntentService {
	

	/*Constant Keys for Extra Data sent to this service */
	public static String RDVR_EVENT_ID ="eventId";
	public static String RDVR_SOURCE_ID ="sourceId";
	/**
	 * The eventId and channelNumber keys also serve as JSON keys in the posted request and as
	 * extras of the conflict broadcast, so a receiver can read them back under the same names.
	 */
	public static String RDVR_CHANNEL_NUMBER ="channelNumber";
	public static String RDVR_PRIORITY ="priority";
	public static String RDVR_CCMAC ="ccMac";
	public static String RDVR_APP_VERSION ="appVersion";
	/**
	 * The station and event keys from here down are used only as JSON field names inside the
	 * userInfo object of the scheduling request, not as intent extras.
	 */
	public static String RDVR_STATION_CALL_SIGN ="channelCallSign";
	public static String RDVR_STATION_SOURCE_ID ="channelSourceId";
	public static String RDVR_EVENT_END_TIME ="eventEndTime";
	public static String RDVR_EVENT_START_TIME ="eventStartTime";
	public static String RDVR_EVENT_TITLE ="eventTitle";
	public static String RDVR_ALERT_IF_CONFLICT ="alertIfConflict";
	
	
	
	/*HTTP Header sent by CSL server containing status for a RDVR recording*/
	private static String RECORDING_STATUS_HEADER ="Recording-Status";
	
	/*CONSTANT keys for intent extras*/
	public static String RECORDING_STATUS_TITLE ="title";
	/**
	 * Receivers of both broadcast actions read the notification text from the title and message
	 * keys.
	 */
	public static String RECORDING_STATUS_MESSAGE ="message";
	
	/*CONSTANT string for notification titles */
	public static String DVR_NOTIFICATION_TITLE_SUCCESS = "Recording Scheduled Successfully";
	public static String DVR_NOTIFICATION_TITLE_ERROR = "Recording Error";
	public static String DVR_NOTIFICATION_TITLE_CONFLICT = "Recording Conflict";
	public static String DVR_NOTIFICATION_TITLE_CONFLICT_NO_ALERT = "Recording Not Scheduled";
	
	
	/**
	 * TAG is also passed to the IntentService constructor, where it becomes the worker thread's
	 * name.
	 */
	private static String TAG= RDVRService.class.getName();

	public RDVRService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents are handled one at a time, but this call returns as soon as the status timer is
		// started, so the next request can begin while earlier ones are still being polled.
		scheduleDVRRecording(intent);
	}
	
	
	
	
	/**
	 * Builds and posts the request, and takes the transactionId from the JSON reply's results
	 * object. With an id, it hands polling to a SchedulingTimerTask. Without one, for any reason
	 * (no reply, malformed JSON, I/O error), it broadcasts a FAILURE message immediately.
	 */
	private void scheduleDVRRecording(Intent intent) {
		
		
		String transactionId = null;
		// The device's ANDROID_ID is used as udid both in the request body and in the status URL.
		String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		/*Event specific data to be used for recording*/
		long eventId = intent.getLongExtra(RDVR_EVENT_ID, 0);
		// Missing extras fall back to 0, null or false, and those defaults go straight into the
		// database lookups below.
		long sourceId= intent.getLongExtra(RDVR_SOURCE_ID, 0);
		String ccMac = intent.getStringExtra(RDVR_CCMAC);
		int channelNumber = intent.getIntExtra(RDVR_CHANNEL_NUMBER, 0);
		String priority = intent.getStringExtra(RDVR_PRIORITY);
		boolean alertIfConflict = intent.getBooleanExtra(RDVR_ALERT_IF_CONFLICT, false);
		
		Log.d(TAG, "RDVR Service recieved scheduling request with the following parameters ");
		Log.d(TAG,RDVR_EVENT_ID +" : "+ eventId);
		Log.d(TAG,RDVR_SOURCE_ID+" : "+ sourceId);
		Log.d(TAG,RDVR_CHANNEL_NUMBER +" : "+ channelNumber);
		Log.d(TAG,RDVR_PRIORITY+" : "+ priority);
		Log.d(TAG,RDVR_CCMAC +" : "+ ccMac);
		
		
		
		
		// The station is found by both sourceId and channelNumber, the event by its id, and the
		// DVR by ccMac.
		DatabaseManager dm = DatabaseManager.getActiveInstance(getApplicationContext());
		Station station = dm.getStationBySourceIdAndChannelNumber(sourceId, channelNumber);
		Event event = dm.getEventById(eventId);
		// The DVR is not checked here. It is only carried into the timer task and message helpers,
		// which read its name and ccMac.
		DVR dvr = dm.getDvr(ccMac);
		// Without a stored station or event there is nothing to send, nor to name in the message.
		if(station == null || event == null){
			Log.e(TAG, "No stored station or event for this request. It will not be scheduled.");
			sendBroadcast(new Intent("DVR_RECORDING_STATUS").
					putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
					putExtra(RECORDING_STATUS_MESSAGE, "We're sorry, your program could not be recorded.\n\n Reason : "+RecordingStatus.INVALID_REQUEST.getValueText()));
			return;
		}
		
		
		SharedPreferences settings =
				getSharedPreferences(getString(R.string.tvcSPreferences), MODE_PRIVATE);	
		// The saToken is null when it was never stored. It is sent in the security block and again
		// when building the status URL.
		String saToken = settings.getString(getString(R.string.saToken), null);
	
	
		/* Construct the POST data to be posted for recording scheduling*/
		JSONObject recordingEvent = new JSONObject();
		try {
			
			// The request asks for async handling. The reply is expected to hold
			// results.transactionId, which the status polling depends on.
			recordingEvent.put("async", true);
			recordingEvent.put(RDVR_EVENT_ID, eventId);
			// The channel number sent to the server comes from the stored station, not from the
			// intent extra.
			recordingEvent.put(RDVR_CHANNEL_NUMBER, station.getChannelNumber());

			JSONObject options  = new JSONObject();
			
			// Start and end buffers are always zero, and priority is passed through as given,
			// possibly null.
			options.put("endBuffer", 0);
			options.put("priority", priority);
			options.put("startBuffer", 0);
			recordingEvent.put("options", options);
			
			
			JSONObject security = new JSONObject();
			security.put("saToken",saToken);
			security.put("udid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			recordingEvent.put("security", security);
			
			
			
			JSONObject userInfo = new JSONObject();
			// appVersion, deviceOsVersion and deviceType are always the fixed string "1.0". The
			// RDVR_APP_VERSION key is not used for any of them.
			userInfo.put("appVersion", "1.0");
			userInfo.put("deviceOsVersion", "1.0");
			userInfo.put("deviceType", "1.0");
			userInfo.put(RDVR_STATION_CALL_SIGN,station.getCallSign());
			userInfo.put(RDVR_STATION_SOURCE_ID,station.getSourceId());
			// Start and end times are sent as the numeric values returned by getTime(), not as
			// formatted text.
			userInfo.put(RDVR_EVENT_END_TIME, event.getEndTime().getTime());
			userInfo.put(RDVR_EVENT_START_TIME, event.getStartTime().getTime());
			userInfo.put(RDVR_EVENT_TITLE, event.getTitle());

			
			
			recordingEvent.put("userInfo", userInfo);
			
			
			
			// The target URL is derived from ccMac. A null response, or one without JSON data,
			// leaves transactionId null.
			NDSHttpResponse response = CoxHttpClient.postRecordingJsonToUrl(CSLDataManager.getRecordingUrl(ccMac), recordingEvent);
			if(response!=null && response.getJsonData()!=null){
				String recordingStatusResponse = response.getJsonData().toString();
				Log.d(TAG," GOT RECORDING RESPONSE " + recordingStatusResponse);
				
				// The response is re-parsed from its string form into a fresh JSONObject.
				// getJSONObject and getString throw JSONException when "results" or
				// "transactionId" is absent, which leaves transactionId null.
				JSONObject recordingResponseObject = new JSONObject(recordingStatusResponse);
				JSONObject recordingResultsObject = recordingResponseObject.getJSONObject("results");
				 transactionId = recordingResultsObject.getString("transactionId");		
			}
			
	} catch (JSONException e) {
			// Exceptions are only printed. Control then falls through to the check below, where a
			// null transactionId leads to the failure broadcast.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		
		/*Poll the recording status with the configured or default timings */
		if(transactionId!=null){
			
			
			/*Get Default values of the retry paramters if not in configuration */
			int timeUntilFirst = 15*1000;
			// Defaults are a 15 s first delay, a 20 s interval and 2 checks. Config values are in
			// seconds and multiplied by 1000; for example, timeUntilFirst 10 becomes 10000 ms.
			int timeBetween = 20*1000;
			int maxChecks = 2;
			
			// Config overrides apply only when an "rDVR" map holds a "statusChecking" map. Its
			// three entries are cast to Integer.
			if(CTVCMiddleware.getInstance()!=null)
			if(CTVCMiddleware.getInstance().getPrefConfigProperty("rDVR")!=null){
				Map<String, Object> rDVRObj = (Map<String, Object>) CTVCMiddleware.getInstance().getPrefConfigProperty("rDVR");
				if(rDVRObj.get("statusChecking")!=null){
					Map<String, Object> statusCheckingObj = (Map<String, Object>) rDVRObj.get("statusChecking");
					timeUntilFirst = (Integer) statusCheckingObj.get("timeUntilFirst")*1000;
					timeBetween = (Integer)statusCheckingObj.get("timeBetween")*1000;
					maxChecks = (Integer) statusCheckingObj.get("maxChecks");
					
					Log.d(TAG, " Got retry paramters from config " +
							"timeUntilFirst : "+timeUntilFirst +
							" , timeBetween : "+timeBetween);
				
				}
			}
			
			// The status URL carries the transactionId, udid and saToken, so polling needs no
			// request body.
			String url = CSLDataManager.getRecordingStatusUrl(ccMac, transactionId, udid, saToken);
		
			// All task fields are set before scheduling, because run reads them later on the Timer
			// thread.
			SchedulingTimerTask schedulingTimerTask = new SchedulingTimerTask();
			
			schedulingTimerTask.setStatusUrl(url);
			schedulingTimerTask.setDvr(dvr);
			schedulingTimerTask.setEvent(event);
			schedulingTimerTask.setStation(station);
			schedulingTimerTask.setAlertIfConflict(alertIfConflict);
			
			schedulingTimerTask.setMaxChecks(maxChecks);
			
			// Each request gets its own Timer and thread. The task keeps a reference so that its
			// cancel can stop that thread as well.
			Timer timer = new Timer();
			schedulingTimerTask.timer = timer;
			// With the defaults, checks run at 15 s and 35 s, and if neither is final, the
			// timed-out broadcast goes out at 55 s.
			timer.schedule(schedulingTimerTask,timeUntilFirst,timeBetween);
			
			
		}	else{
			// Without a transactionId there is nothing to poll, so the user gets a FAILURE message
			// right away.
			Log.e(TAG, "No transaction Id was recieved while trying to schedule event. Will not try nor will we be able to check status again.");
			Intent intent2 = new Intent("DVR_RECORDING_STATUS").
					putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
					putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.FAILURE));
		sendBroadcast(intent2);
		}
	}
	
	
	
	
	
	/**
	 * Sends a HEAD request and returns the first Recording-Status header value. It returns null
	 * when a timeout is caught, when there is no response, or when the header is absent.
	 */
	private String getRecordingStatus(String url) {
		String recordingStatus=null;
		HttpResponse response = null;
		try {
			response = CoxHttpClient.getHeadRequest(url);
		} catch (ConnectTimeoutException e) {
			Log.e(TAG, "ConnectTimeoutException while fetching recording status from url : "+url,e);
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException while fetching recording status from url : "+url,e);
		}
			if(response!=null){
				if(response.containsHeader(RECORDING_STATUS_HEADER)){
					
					// Only the first header with that name is used when several are present.
					recordingStatus =response.getHeaders(RECORDING_STATUS_HEADER)[0].getValue();
				
			}
			
		}
		return recordingStatus;
	}

	/**
	 *
	 *Timer task to keep checking recording status 
	 */
	class SchedulingTimerTask extends TimerTask{
		
		
		/**
		 * Incremented only after a check that returned a status header, and compared with
		 * maxChecks at the start of each tick.
		 */
		private int count = 0;
		private String statusUrl;
		private DVR dvr; 
		private Station station;
		private Event event;
		private boolean alertIfConflict; 
		/**
		 * The default of 3 is replaced by setMaxChecks before the task is scheduled.
		 */
		private int maxChecks = 3;
		/**
		 * The Timer that runs only this task, ended with it.
		 */
		private Timer timer;
		
		
		/**
		 * Each tick either ends polling with a timed-out message or makes one status request and
		 * maps its value to a broadcast. Every status except IN_PROGRESS and unmatched values
		 * cancels the task.
		 */
		@Override
		public void run() {
			
			
			// Polling stops when no status URL was set or the check count reaches maxChecks. With
			// maxChecks 2, checks run at counts 0 and 1, so two status requests are made before
			// the timed-out broadcast goes out on the third tick.
			if(statusUrl==null || ( count >= maxChecks)){
				Intent intent = new Intent("DVR_RECORDING_STATUS").
									putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
									putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.TIMED_OUT));
				sendBroadcast(intent);
				
				// cancel also ends the Timer that scheduled this task.
				cancel();
				
			}else{
				// This call blocks the Timer thread, so the next tick cannot start until it
				// finishes.
				String recordingStatusValue =getRecordingStatus(statusUrl);
				
			
				Log.d(TAG,"Checking recoring status for the "+(count)+" time. Status : "+
											 recordingStatusValue);
				
				if(recordingStatusValue!=null){
				
					// The header text is mapped to a RecordingStatus, and each case picks the
					// title and the reason passed to the message helper.
					RecordingStatus recordingStatus = RecordingStatus.fromValue(recordingStatusValue);
					Intent intent  = null;
					switch(recordingStatus){
					case FAILURE:
						intent = new Intent("DVR_RECORDING_STATUS").
							putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
							putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.FAILURE));
						sendBroadcast(intent);
						cancel();
					
						break;
					// IN_PROGRESS sends nothing and does not cancel. The timer stays scheduled, so
					// the next tick checks again.
					case IN_PROGRESS:
						 intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, "Recording scheduling is in Progress ").
								putExtra(RECORDING_STATUS_MESSAGE, "Recording status will be checked again soon");
						break;
						
					case SUCCESS:
						 intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_SUCCESS).
								putExtra(RECORDING_STATUS_MESSAGE, getSuccessMessage(event,station,dvr));
						sendBroadcast(intent);
						cancel();
					
					
						break;
					case TIMED_OUT:
						intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
								putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.TIMED_OUT));
						sendBroadcast(intent);
					cancel();
						break;
						
					case SYSTEM_ERROR:
						intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
								putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.SYSTEM_ERROR));
							sendBroadcast(intent);
					cancel();
						break;
						
					case RECORDING_WINDOW_HAS_PASSED:
						intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
								putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.RECORDING_WINDOW_HAS_PASSED));
							sendBroadcast(intent);
					cancel();
						break;
						
					case DISK_IS_FULL:
						intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
								putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.DISK_IS_FULL));
							sendBroadcast(intent);
					cancel();
						break;
						
					// With alertIfConflict, a separate action is broadcast carrying the same extra
					// keys this service reads, so a receiver can build a new request from them.
					// Otherwise the user only gets a "not scheduled" message.
					case CONFLICT:
						if(alertIfConflict){
							intent = new Intent("DVR_RECORDING_CONFLICT").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_CONFLICT).
								putExtra(RECORDING_STATUS_MESSAGE, getConflictMessage(event,station,dvr))
								.putExtra(RDVR_EVENT_ID, event.getId())
								.putExtra(RDVR_SOURCE_ID, station.getSourceId())
								.putExtra(RDVR_CCMAC, dvr.getCcMac())
								.putExtra(RDVR_CHANNEL_NUMBER, station.getChannelNumber());
							
						}else{
							intent = new Intent("DVR_RECORDING_STATUS").
									putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_CONFLICT_NO_ALERT).
									putExtra(RECORDING_STATUS_MESSAGE, getConflictNoAlertMessage(event,station,dvr));
						}
						
							sendBroadcast(intent);
					cancel();
						break;
						
					case INVALID_REQUEST:
						intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
								putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.INVALID_REQUEST));
							sendBroadcast(intent);
					cancel();
						break;
						
					case UNAUTHORIZED_SERVICE:
						intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
								putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.UNAUTHORIZED_SERVICE));
							sendBroadcast(intent);
					cancel();
						break;
						
					case SERVER_BUSY:
						intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
								putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.SERVER_BUSY));
							sendBroadcast(intent);
					cancel();
						break;
						
					case INVALID_CHANNEL:
						intent = new Intent("DVR_RECORDING_STATUS").
								putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
								putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.INVALID_CHANNEL));
							sendBroadcast(intent);
					cancel();
						break;
						
					// A status with no matching case neither broadcasts nor cancels, so it is
					// treated like IN_PROGRESS and counted.
					default:
						break;
					}
				
					// Counting happens after the switch, so even final statuses increment it. This
					// has no effect, because those tasks are already cancelled.
					count++;
				}else{
					// An empty status (timeout, no response or no header) ends polling at once
					// with TIMED_OUT, rather than waiting for maxChecks.
					Intent intent = new Intent("DVR_RECORDING_STATUS").
							putExtra(RECORDING_STATUS_TITLE, DVR_NOTIFICATION_TITLE_ERROR).
							putExtra(RECORDING_STATUS_MESSAGE, getGenericFailureMessage(event, station, dvr , RecordingStatus.TIMED_OUT));
					sendBroadcast(intent);
					cancel();
					
				}
			}
			
		}

		
		public String getStatusUrl() {
			return statusUrl;
		}
		public void setStatusUrl(String statusUrl) {
			this.statusUrl = statusUrl;
		}

		public DVR getDvr() {
			return dvr;
		}
		public void setDvr(DVR dvr) {
			this.dvr = dvr;
		}
		
		
		public Station getStation() {
			return station;
		}

		public void setStation(Station station) {
			this.station = station;
		}

		public Event getEvent() {
			return event;
		}

		public void setEvent(Event event) {
			this.event = event;
		}

		
		private String getErrorMessage(){
			
			return null;
		}
		
		


		public Boolean getAlertIfConflict() {
			return alertIfConflict;
		}


		/**
		 * The Boolean argument is unboxed into the primitive field.
		 */
		public void setAlertIfConflict(Boolean alertIfConflict) {
			this.alertIfConflict = alertIfConflict;
		}


		public int getMaxChecks() {
			return maxChecks;
		}


		public void setMaxChecks(int maxChecks) {
			this.maxChecks = maxChecks;
		}

		/**
		 * Cancelling only the task would leave its Timer thread running. Stopping the Timer ends
		 * that thread, because this Timer runs this task alone.
		 */
		@Override
		public boolean cancel() {
			if(timer != null) timer.cancel();
			return super.cancel();
		}
			
	}
	
	
	
	
	/**
	 * Returns a success string for global use
	 */
	public static String getSuccessMessage(Event event,Station station, DVR dvr) {
		// Builds the text "…recorded on <dvr name>.\n\n <title>\n <call sign> / <channel>\n <date>
		// / <show time>". For example, call sign ABC on channel 7 yields the line "ABC / 7".
		String successMessage= null;
		String dvrName = dvr.getName();
		String eventTitle = event.getTitle();
		String callSign = station.getCallSign()+" / ";
		String channelNumber = station.getChannelNumber()+"\n ";
		
		
		successMessage= "The following program has been successfully scheduled to be recorded on " +
				dvrName +
				".\n\n "+
				eventTitle +
				"\n "+
				callSign+
				channelNumber+
				event.getDayMonthDate()+" / "+event.getShowTime();
		
		
		return successMessage;
	}
	
	
	/**
	 * Conflict message for RDVR recording requests, asking whether to record anyway
	 */
	public static String getConflictMessage(Event event,Station station, DVR dvr) {
		// Uses the same layout as the success message, followed by a question, because it is sent
		// with the DVR_RECORDING_CONFLICT action where the user is asked whether to record anyway.
		String conflictMessage= null;
		String dvrName = dvr.getName();
		String eventTitle = event.getTitle();
		String callSign = station.getCallSign()+" / ";
		String channelNumber = station.getChannelNumber()+"\n ";
		
		
		conflictMessage= "This recording conflicts with another scheduled program on " +
				dvrName +
				".\n\n "+
				eventTitle +
				"\n "+
				callSign+
				channelNumber+
				event.getDayMonthDate()+" / "+event.getShowTime()+
				"\n\n Would you like to record it anyway?";
		
		
		return conflictMessage;
	}
	
	
	/**
	 * Conflict message for RDVR recording requests that were not scheduled
	 */
	public static String getConflictNoAlertMessage(Event event,Station station, DVR dvr) {
		// Used when alertIfConflict is false: the same layout, with a fixed conflict reason and no
		// question.
		String conflictMessage= null;
		String dvrName = dvr.getName();
		String eventTitle = event.getTitle();
		String callSign = station.getCallSign()+" / ";
		String channelNumber = station.getChannelNumber()+"\n ";
		
		
		conflictMessage= "We could not record your program on " +
				dvrName +
				".\n\n "+
				eventTitle +
				"\n "+
				callSign+
				channelNumber+
				event.getDayMonthDate()+" / "+event.getShowTime() +
				"\n\n Reason" +
				" : There is a conflicting recording already scheduled at that time.";
				
		
		
		return conflictMessage;
	}
	
	
	/**
	 * Failure message for RDVR recording requests, including the status as reason
	 */
	public static String getGenericFailureMessage(Event event,Station station, DVR dvr,RecordingStatus status) {
		// The reason line is status.getValueText(), so each RecordingStatus passed in yields its
		// own explanation under the same layout.
		String failureString= null;
		String dvrName = dvr.getName();
		String eventTitle = event.getTitle();
		String callSign = station.getCallSign()+" / ";
		String channelNumber = station.getChannelNumber()+"\n ";
		
		
		failureString= "We're sorry, your program could not be recorded on " +
				dvrName +
				".\n\n "+
				eventTitle +
				"\n "+
				callSign+
				channelNumber+
				event.getDayMonthDate()+" / "+event.getShowTime() +
				"\n\n Reason" +
				" : "+status.getValueText();
				
		
		
		return failureString;
	}
	
	
	


}
