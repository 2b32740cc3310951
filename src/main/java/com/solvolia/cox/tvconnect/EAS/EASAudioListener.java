package com.solvolia.cox.tvconnect.EAS;

public interface EASAudioListener {
	public void onEASAudioStart();
	
	public void onEASAudioCompleted();
}
