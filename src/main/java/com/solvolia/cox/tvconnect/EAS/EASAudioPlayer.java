package com.solvolia.cox.tvconnect.EAS;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one EAS audio clip from a URL, holding transient audio focus while it plays and reporting
 * completion or errors to one listener.
 */
class EASAudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Error codes passed to EASAudioPlayerListener.onError.
	 */
	final static int ERROR_DENIED_AUDIO_FOCUS = 100;
	final static int ERROR_IN_PLAYER_INIT = 101;
	final static int ERROR_IN_PLAYBACK = 102;
	final static int ERROR_WITHDRAWN_AUDIO_FOCUS = 103;

	final private String TAG = "EASAudioPlayer";;
	private MediaPlayer audioPlayer;
	private Context context;
	private String audioURL;

	private EASAudioPlayerListener listener;

	interface EASAudioPlayerListener {
		void onError(int error);

		void onEASAudioCompletion();
	}

	EASAudioPlayer(Context context, String remoteURL, EASAudioPlayerListener listener) {
		this.context = context;
		this.audioURL = remoteURL;
		this.listener = listener;
	}

	/*
	 * Start the EAS Audio player. Return true on success
	 * On failure, will callback listener with error code and finish;
	 * */
	boolean start() {
		Log.i(TAG, "Starting EAS Audio");

		boolean bRet = false;
		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Playback starts only once focus is granted; on denial no player is created.
		if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioMgr.requestAudioFocus(this,
				AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)) {
			Log.d(TAG, "Granted Audio Focus.");
			bRet = initPlayer();

			if (!bRet) {
				// Releases any half-built player before reporting the failure.
				stop();
				notifyListenerOnError(ERROR_IN_PLAYER_INIT);
			}
		} else {
			Log.d(TAG, "AudioManager denied the audio focus");
			notifyListenerOnError(ERROR_DENIED_AUDIO_FOCUS);
		}

		return bRet;
	}

	/*
	 * Stop playing and release audio focus. Return true on success. */
	boolean stop() {
		Log.i(TAG, "Stoping EAS Audio");

		// With no player, stop returns true without touching audio focus.
		boolean bRet = true;
		if (null != audioPlayer) {

			if (audioPlayer.isPlaying()) {
				audioPlayer.stop();
			}
			audioPlayer.release();
			audioPlayer = null;

			AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Any result other than AUDIOFOCUS_REQUEST_GRANTED makes stop return false.
			if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioMgr.abandonAudioFocus(this)) {
				bRet = true;
			} else {
				bRet = false;
			}
		}
		return bRet;
	}

	boolean isPlaying() {
		return (null == audioPlayer) ? false : audioPlayer.isPlaying();
	}

	private boolean initPlayer() {

		try {

			audioPlayer = new MediaPlayer();

			// Focus is requested for the notification stream but playback uses the music stream.
			audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			audioPlayer.setDataSource(audioURL);
			audioPlayer.setOnPreparedListener(this);
			audioPlayer.setOnErrorListener(this);
			audioPlayer.setOnCompletionListener(this);

			// Prepares in the background; playback begins in onPrepared, so returning true only
			// means preparation started.
			audioPlayer.prepareAsync();

			Log.i(TAG, "EAS Audio Player Initialized");

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Unable to initialize the EAS player.", e);
			return false;
		} catch (SecurityException e) {
			Log.e(TAG, "Unable to initialize the EAS player.", e);
			return false;
		} catch (IllegalStateException e) {
			Log.e(TAG, "Unable to initialize the EAS player.", e);
			return false;
		} catch (IOException e) {
			Log.e(TAG, "Unable to initialize the EAS player.", e);
			return false;
		}

		return true;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.d(TAG, "Audio Focus Change Notification" + focusChange);
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
			/*
			 * We get the focus back, make sure we start playing the audio
			 * again.
			 */

			if (null == audioPlayer) {
				initPlayer();
			} else if (audioPlayer.isPlaying()) {
				if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
					// A gain that allows ducking keeps the volume low; a full gain restores it.
					audioPlayer.setVolume(0.3f, 0.3f);
				} else {
					audioPlayer.setVolume(1.0f, 1.0f);
				}
			} else {
				audioPlayer.start();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			/*
			 * Reduce the volume so the audio can still be heard underneath
			 * the other sound.
			 */

			if (audioPlayer != null) {
				audioPlayer.setVolume(0.3f, 0.3f);
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			/* Pause until the focus comes back. */
			if (audioPlayer != null) {
				audioPlayer.pause();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			/* The focus is gone for good: stop and tell the listener. */
			stop();
			notifyListenerOnError(ERROR_WITHDRAWN_AUDIO_FOCUS);
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		/* first release the audio player and then notify the listener */
		Log.i(TAG, "EAS audio completed play.");

		// Releases the player before notifying, so the listener sees isPlaying() as false.
		stop();

		if (listener != null) {
			listener.onEASAudioCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		/* If we have an error, stop the player and notify the listener. */

		Log.d(TAG, "Error in EAS audio player: what ->" + what + ";extra->" + extra + ";Player->"
				+ audioPlayer);
		stop();
		notifyListenerOnError(ERROR_IN_PLAYBACK);
		// Returning false lets MediaPlayer also call onCompletion, which runs stop again and then
		// notifies completion after this error.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called when media player is done preparing.
		Log.d(TAG, "EAS Player preprared, about to start play.");
		mp.start();
		// Full volume is set after starting, undoing any earlier ducking.
		mp.setVolume(1.0f, 1.0f);
	}

	private void notifyListenerOnError(int error) {
		if (listener != null) {
			listener.onError(error);
		}
	}
}
