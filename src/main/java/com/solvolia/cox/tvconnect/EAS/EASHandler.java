package com.solvolia.cox.tvconnect.EAS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.MainActivity;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.services.EASService;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Shows one emergency alert at a time: EAS as scrolling text plus audio, EAN as video through the
 * main activity. curMessage is the current alert; null means none.
 */
public class EASHandler {
    private static final String EAS_MESSAGE_ACTION = "EAS_MESSAGE";
    private static final String EAS_MESSAGE_JSON_STR = "EAS_JSONSTR";
    /**
     * Milliseconds of animation per pixel of scroll width; see startEASMarquee.
     */
    private final int MS_PER_PX = 20;
    
    private final String TAG = EASHandler.class.getSimpleName();
    private MainActivity mainActivity;
    private EASAudioPlayer easAudioPlayer;
    private EASAudioListener easAudioListener;
    private EASMessage curMessage;
    private Timer alertEndTimer;
    private Animation textMarqueeAnim;
    private final Object ALERT_LOCK = new Object();
    
    //EAS monitor is used only for EAS case.
    private EASAlertMonitor easMonitor;
    
    //Default value is for 24 hours
    private int defaultTimeout = 86400;
    
    public EASHandler(MainActivity mActivity) {
        mainActivity = mActivity;
        
        //Read default Timeout from config properties
        Object easConfigObj = CTVCMiddleware.getInstance().getPrefConfigProperty( "EAS" );
        Object timeoutObj = null;
        if( (easConfigObj != null) && (easConfigObj instanceof Map<?,?>) ) {
            timeoutObj = ((Map<?, ?>)easConfigObj).get( "defaultTimeout" );
        }
        
        if(timeoutObj != null) {
            // Must be an Integer; it is used as a count of seconds.
            defaultTimeout = (Integer) timeoutObj;
        }
        Log.d(TAG, "Default EAS Timeout : " + defaultTimeout);
    }
    
    public void startEASService() {
        Log.i(TAG, "Starting EAS Service.");
        
        //Register to receive EAS alert messages.
        IntentFilter filter = new IntentFilter();
        filter.addAction(EAS_MESSAGE_ACTION);
        // Register before starting the service so messages it broadcasts have a receiver.
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(EAS_RECEIVER, filter);
        
        Intent startEASIntent = new Intent(mainActivity, EASService.class);
        SharedPreferences settings = mainActivity.getSharedPreferences(
                mainActivity.getString( R.string.tvcSPreferences ), Context.MODE_PRIVATE);
        String saToken = settings.getString( mainActivity.getString( R.string.saToken ), null );
        
        startEASIntent.putExtra( "SATOKEN", saToken );
        mainActivity.startService( startEASIntent );
    }
    
    public void stopEASService() {
        Log.i(TAG, "Stopping EAS Service");
        
        //Stop the service
        Intent stopEASIntent = new Intent(mainActivity, EASService.class);
        mainActivity.stopService(stopEASIntent);
        
        //Unregister the EAS receiver
        try {
            // Stopping when the receiver is not registered is tolerated and only logged.
            LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(EAS_RECEIVER);
        }
        catch(IllegalArgumentException iae) {
            Log.d(TAG, "EAS Receiver already unregistered");
        }
        
        //Stop the currently executed alert and cleanup resources.
        stopAlert();
        easAudioListener = null;
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        // A rotation changes the screen width, so the marquee is rebuilt with a new start position
        // and duration.
        if(isEASActive() && textMarqueeAnim != null) {
            Log.d(TAG, "EASHandler.onConfigurationChanged()");
            stopEASMarquee();
            startEASMarquee( (TextView) mainActivity.findViewById( R.id.eas_text ) );
        }
    }
    
    public void registerEASAudioListener(EASAudioListener listener) {
        easAudioListener = listener;
    }
    
    private void processAlert(EASMessage newEASMsg) {
        Log.i(TAG, "EAS Message Object: " + newEASMsg);
        //If new alert can be processed, then process the new alert.
        if(!canProcess(newEASMsg)) {
            Log.d(TAG, "Ignored the alert message");
            return;
        }
        
        // EAT and EOM pass canProcess only while an alert is current. They stop it here and start
        // nothing new.
        synchronized(ALERT_LOCK) {
            //Stop any currently playing alert.
            stopAlert();
        
            //Ignore the EAT/EOM alerts here.
            if(newEASMsg.getAlertType() == EASMessage.ALERT_EAT || newEASMsg.getAlertType() == EASMessage.ALERT_EOM)
                return;
            
            curMessage = newEASMsg;
            
            //Process EAS/EAN Alerts.
            if(curMessage.getAlertType() == EASMessage.ALERT_EAS) {
                processEAS();
            }
            else {
                processEAN();                
            }
        }
    }
    
    /**
     * An active EAN ignores a new EAS. An active EAS ignores EAT and EOM, so it ends only by
     * dismissal or its end timer. With nothing shown, EAT and EOM are dropped. Any other message
     * is processed.
     */
    private boolean canProcess(EASMessage newEASMsg) {
        boolean canProcess = true;
        
        int newAlertType = newEASMsg.getAlertType();
        
        //If same alert or higher then process it.
        if(curMessage != null) {
            if( (isEANActive()) && (newAlertType == EASMessage.ALERT_EAS) )
                canProcess = false;
            else if( (isEASActive()) && (newAlertType == EASMessage.ALERT_EAT || newAlertType == EASMessage.ALERT_EOM) )
                canProcess = false;
        }
        //If less than the current alert or Nothing is being shown, then ignore EAT and EOM
        else if(newAlertType == EASMessage.ALERT_EAT || newAlertType == EASMessage.ALERT_EOM) {
            canProcess = false;
        }
        
        return canProcess;
    }
        
    /**
     * A fresh monitor per alert keeps bits from carrying over. Missing text or audio counts as
     * already done, so the dismiss option depends only on the part that exists. The main activity
     * is told last, after text and audio have started.
     */
    private void processEAS() {
        
        //Reset the EAS Monitor
        easMonitor = new EASAlertMonitor();

        //Get text and start scrolling
        String easText = curMessage.getDescription();
        
        //If no EAS text, then treat this as completed.
        if(easText == null || easText.isEmpty()) {
            easMonitor.onEvent( EASAlertMonitor.TEXT_VIEWED );
        }
        else {        
            showEASLayout( easText );
        }
        
        //Now play audio
        String audioResUri = getResourceURL("audio");
        
        //If no audio resource, then treat this as completed.
        if(audioResUri == null || audioResUri.isEmpty()) {
            easMonitor.onEvent( EASAlertMonitor.AUDIO_PLAYED );
        }
        else {
            easAudioPlayer = new EASAudioPlayer(mainActivity, audioResUri, new EASAudioListenerImpl());
            // The outer listener hears of audio start only when start() succeeds. A failed start
            // reports through EASAudioListenerImpl.onError.
            if(easAudioPlayer.start() && (easAudioListener != null) ) {
                easAudioListener.onEASAudioStart();
            }
            //else handled in onError of audio listener
        }
        
        //Start Alert end timer, if expiry is set.
        startAlertEndTimer();
        
        //Hide the Video and music resources and notify to the main activity to take action.
        mainActivity.onEASStart();
    }
    
    private void showEASLayout(String easText) {
        Log.d(TAG, "EAS TEXT:" + easText);
        
        //Set the current text to the EAS Text view
        final TextView easTextView = (TextView) mainActivity.findViewById( R.id.eas_text );                    
        easTextView.setText( easText );
        
        //Need to disable ellipse and enable single line to allow scrolling
        easTextView.setSingleLine(true);
        easTextView.setEllipsize( null );
        
        //Finally, show the EAS layout.
        LinearLayout easLayout = (LinearLayout) mainActivity.findViewById(R.id.easLayout);
        easLayout.setVisibility( View.VISIBLE );
        
        startEASMarquee( easTextView );
    }
    
    /**
     * Duration is 20 ms per pixel of the wider of screen and text. A 1280 px screen with 800 px
     * text gives 25600 ms; with 3000 px text it gives 60000 ms. The text starts just off the right
     * edge and ends fully past the left edge.
     */
    private void startEASMarquee(TextView easTextView) {
        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float targetWidth = dm.widthPixels;
        
        //Find text width.
        easTextView.measure(0, 0);
        float textWidth = easTextView.getMeasuredWidth();
        
        long animationTime;
        
        //Short text scrolls across the screen width; long text gets a view as wide as the text
        if( textWidth - targetWidth < 0 ) {
            animationTime = (long) (targetWidth * MS_PER_PX);
        }
        else {
            animationTime = (long) (textWidth * MS_PER_PX);
            
            ViewGroup.LayoutParams lParams = easTextView.getLayoutParams();
            // Widen the view to the whole text so the moving text is not clipped at the parent
            // width. stopEASMarquee restores MATCH_PARENT.
            lParams.width = (int) textWidth;
            easTextView.setLayoutParams( lParams );
        }
        //Add both start and end, so that scrolling can happen out of screen
        textMarqueeAnim = new TranslateAnimation(Animation.ABSOLUTE, targetWidth,
                Animation.ABSOLUTE, -textWidth,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f);
        textMarqueeAnim.setRepeatMode(Animation.RESTART);
        // Repeats until cancelled. The listener marks TEXT_VIEWED on the first repeat, after one
        // full pass has been shown.
        textMarqueeAnim.setRepeatCount(Animation.INFINITE);
        textMarqueeAnim.setInterpolator(new LinearInterpolator());
        textMarqueeAnim.setDuration( animationTime );
        textMarqueeAnim.setAnimationListener(new TextScrollAnimationListener());
        easTextView.startAnimation( textMarqueeAnim );
    }
    
    /**
     * Only the last resource is examined. With resources [audio, video], asking for "audio"
     * returns null. The MIME prefix test lets "audio" match "audio/mpeg".
     */
    private String getResourceURL(String resName) {
        String easResUri = null;
        
        //Last record is the latest.
        EASMessage.EASResource[] easRes = curMessage.getResources();
        if(easRes != null && easRes.length > 0)
        {
            // getResources can leave null entries when an array element fails to parse, hence this
            // check.
            EASMessage.EASResource curEASRes = easRes[easRes.length-1];
            
            if(curEASRes != null) {
                String mimeType = curEASRes.getMimeType();
                if( mimeType != null && mimeType.startsWith( resName ) ) {
                    easResUri = curEASRes.getUri();
                }
            }
        }
        return easResUri;
    }
        
    /**
     * With no video resource the alert is dropped. The previous alert was already stopped in
     * processAlert, so nothing is shown.
     */
    private void processEAN() {
        //1. Get the video resource from the message.
        String eanVideoResUri = getResourceURL("video");
        
        //If no video resource found then ignore.
        if(eanVideoResUri == null || eanVideoResUri.isEmpty()) {
            curMessage = null;
            return;
        }
        
        //2. Invoke EAN Init
        mainActivity.onEANStart( eanVideoResUri, new EANVideoListenerImpl() );
        
        //3. Start Alert end timer, if expiry is set.
        startAlertEndTimer();
    }
    
    /**
     * An EAS without expiry ends defaultTimeout seconds from now, e.g. 86400 gives 24 hours. An
     * EAN without expiry gets no timer. A date already past makes Timer run the task immediately.
     */
    private void startAlertEndTimer() {
        //start alert end timer here if Expiry is set.
        Date expire = curMessage.getExpires();
        
        //For EAS without expiry, expire after the default timeout from now
        if(expire == null && isEASActive()) {
            //Create Current timestamp
            GregorianCalendar cal = new GregorianCalendar();
            
            cal.add( GregorianCalendar.SECOND, defaultTimeout );
            expire = cal.getTime();
            Log.d(TAG, "Expiration not mentioned in EAS alert, setting to default expire.");
        }
        
        if(expire != null) {
            alertEndTimer = new Timer("EAS End Timer");
            alertEndTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "Alert End Timer Fired.");
                    
                    // Runs on the Timer thread. For an EAS this only records expiry. The else
                    // branch covers EAN; if the alert was already cleared, stopAlert returns at
                    // once.
                    if ((isEASActive() == true) && (easMonitor != null)) {
                        easMonitor.onEvent( EASAlertMonitor.ALERT_EXPIRED );
                    } else {    // For EAN call stopAlert()
                        stopAlert();
                    }
                }
            }, expire);
            Log.d(TAG, "Scheduled alert end timer to " + expire);
        }
        else {
            Log.d(TAG, "Not scheduled the alert end timer");
        }
    }
    
    /**
     * Does nothing without a current alert. The end timer is cancelled first so it cannot fire
     * against the next alert. curMessage is cleared last because the branches below use it to tell
     * EAS from EAN.
     */
    private void stopAlert() {
        //If no current alert, then stop.
        if(curMessage == null)
            return;
        
        Log.i(TAG, "Stopping Emergency Alert.");
        
        stopAlertEndTimer();
        
        //Stop all the processing
        if(isEASActive()) {
            //Remove the EAS Layout
            hideEASLayout();
                        
            //stop the audio
            if(easAudioPlayer != null) {
                easAudioPlayer.stop();
                easAudioPlayer = null;
            }
            
            easMonitor = null;
            
            mainActivity.onEASEnd();
        }
        else if(isEANActive()) {
            //Invoke the main activity 
            mainActivity.onEANEnd();
        }
        curMessage = null;
    }
    
    private void stopAlertEndTimer() {
        //stop the alert end timer.
        if(alertEndTimer != null) {
            alertEndTimer.cancel();
            alertEndTimer = null;
        }
    }
    
    /**
     * stopAlert can run on the Timer thread, so view changes are posted to the UI thread.
     */
    private void hideEASLayout() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopEASMarquee();
                //Hide Dismiss option
                TextView easDismissTextView = (TextView) mainActivity.findViewById( R.id.eas_dismiss_text );
                easDismissTextView.setVisibility( View.GONE );
                
                LinearLayout easLayout = (LinearLayout) mainActivity.findViewById(R.id.easLayout);
                easLayout.setOnClickListener( null );
                easLayout.setVisibility( View.GONE );
            }
        });
    }
    
    private void stopEASMarquee() {
        //Stop animation, if any already running.
        if(textMarqueeAnim != null) {
            textMarqueeAnim.cancel();
            textMarqueeAnim = null;
        }
        
        //Reset View dimensions to defaults.
        TextView easTextView = (TextView) mainActivity.findViewById( R.id.eas_text );
        ViewGroup.LayoutParams lParams = easTextView.getLayoutParams();
        lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        easTextView.setLayoutParams( lParams );
    }
    
    private void enableEASDismissOption() {
        Log.d(TAG, "Enabling EAS Dismiss option");
        
        //Single tap is enable the dismiss option.
        final TextView easDismissTextView = (TextView) mainActivity.findViewById( R.id.eas_dismiss_text );
        // The visibility check makes repeated calls harmless; the click listener is installed once
        // per display.
        if(easDismissTextView.getVisibility() == View.GONE) {
            easDismissTextView.setVisibility( View.VISIBLE );
            
            //Set OnClickListener to listen dismiss request.
            LinearLayout easLayout = (LinearLayout) mainActivity.findViewById(R.id.easLayout);
            // A tap sends STOP, which alone brings the state to 7 and ends the alert.
            easLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Set EAS monitor to Dismiss.
                    if(easMonitor != null)
                        easMonitor.onEvent( EASAlertMonitor.STOP );
                }
            });
        }
        else {
            Log.d(TAG, "Dismiss button is being shown on screen");
        }        
    }
    
    public boolean isEASActive() {
        return (curMessage != null && curMessage.getAlertType() == EASMessage.ALERT_EAS);
    }
    
    public boolean isEANActive() {
        return (curMessage != null && curMessage.getAlertType() == EASMessage.ALERT_EAN);
    }
    
    private final BroadcastReceiver EAS_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && EAS_MESSAGE_ACTION.equals(intent.getAction())) {
                Bundle bundleParams = intent.getExtras();
                
                String easJSONStr = bundleParams.getString(EAS_MESSAGE_JSON_STR);
                Log.d(TAG, "EAS Message[JSON] Received: " + easJSONStr);
                // Missing or empty payloads are ignored; a malformed one is logged and dropped.
                if(easJSONStr != null && !easJSONStr.isEmpty()) {
                    try {
                        EASMessage easMessageObj = new EASMessage( easJSONStr );
                        processAlert( easMessageObj );
                    }
                    catch (JSONException e) {
                        Log.e(TAG, "Error in parsing the EAS Message Received", e);
                    }
                }
            }            
        }
    };
    
    private class EANVideoListenerImpl implements EANVideoListener {
        @Override
        public void onEANVideoStart() {
            Log.d(TAG, "EAN Video Playback start request accepted.");
        }
        
        @Override
        public void onEANVideoError() {
            Log.d(TAG, "Error in EAN Playback.");
            // A playback error ends the EAN. onEANVideoStop does not, so the alert stays current
            // until its timer, an EAT or EOM, or a replacing alert.
            stopAlert();
        }
        
        @Override
        public void onEANVideoStop() {
            Log.d(TAG, "EAN Video Playback stopped.");
        }
    }

    private class EASAudioListenerImpl implements EASAudioPlayer.EASAudioPlayerListener {
        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "Error in EAS Audio Playback.");
            // Audio failure counts as played, so the dismiss option can still appear once the text
            // has scrolled. The outer listener gets completion only for these two error codes.
            if(easMonitor != null)
                easMonitor.onEvent( EASAlertMonitor.AUDIO_PLAYED );
            if(easAudioListener != null && 
                    (errorCode == EASAudioPlayer.ERROR_IN_PLAYBACK || errorCode == EASAudioPlayer.ERROR_WITHDRAWN_AUDIO_FOCUS)) {
                easAudioListener.onEASAudioCompleted();
            }
        }
        
        @Override
        public void onEASAudioCompletion() {
            Log.d(TAG, "EAS Audio Completion.");
            if(easMonitor != null)
                easMonitor.onEvent( EASAlertMonitor.AUDIO_PLAYED );
            if(easAudioListener != null) {
                easAudioListener.onEASAudioCompleted();
            }
        }
    }
    
    /**
     * The counter resets on each start, so TEXT_VIEWED is sent once per animation. A rebuilt
     * marquee may send it again, which the OR in onEvent absorbs.
     */
    private class TextScrollAnimationListener implements Animation.AnimationListener {
        private int animationCount;
        
        @Override
        public void onAnimationStart(Animation animation) {
            animationCount = 0;
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
            if(animationCount == 0) {// Only Once, for the first repeat
                Log.d(TAG, "EAS text animatated once.");
                animationCount++;
                
                if( easMonitor != null )
                    easMonitor.onEvent( EASAlertMonitor.TEXT_VIEWED );
            }
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // Reset it for the next animation
            animationCount = 0;
        }
    }
    
    /**
     * This provides the logic required to determine the state of the EAS completion.
     * If any one of the operations are finished, then that info will be stored in the state.
     */
    private class EASAlertMonitor {
        private static final int START = 0x0000000;
        private static final int TEXT_VIEWED = 0x0000001;
        private static final int AUDIO_PLAYED = 0x0000002;
        private static final int TEXT_AUDIO_COMPLETED = TEXT_VIEWED | AUDIO_PLAYED;
        private static final int ALERT_EXPIRED = 0x0000004;
        /**
         * STOP equals all three bits (1|2|4 = 7), so a tap ends the alert at once, while
         * ALERT_EXPIRED alone (4) does not. Expiry ends an EAS only once the text was viewed and
         * the audio played as well.
         */
        private static final int STOP = 0x0000007;
        
        private int currentState;
        
        public EASAlertMonitor() {
            currentState = START;            
        }
        
        /**
         * Events are OR-ed into the state, so repeats are harmless and order does not matter.
         * Example: AUDIO_PLAYED then TEXT_VIEWED gives 3 and shows the dismiss option; a later
         * ALERT_EXPIRED makes 7 and stops the alert.
         */
        private synchronized void onEvent(int eventOccurred) {
            //If stop followed by any other event, still its stopped
            currentState |= eventOccurred;
            
            Log.d(TAG, "New EAS state: " + currentState);
            
            //On Timer expire or response from the user, stop the EAS alert.
            if( currentState == STOP ) {
                // stopAlert sets easMonitor to null, so later events from this alert no longer
                // reach a monitor.
                stopAlert();
            }
            //Once text and audio are completed, show the dismiss option on screen.
            else if( currentState == TEXT_AUDIO_COMPLETED ) {
                enableEASDismissOption();
            }
        }
    }
}
