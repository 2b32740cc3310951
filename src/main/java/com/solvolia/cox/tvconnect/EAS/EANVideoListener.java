package com.solvolia.cox.tvconnect.EAS;

public interface EANVideoListener {
	public void onEANVideoError();
	
	public void onEANVideoStart();
	
	public void onEANVideoStop();
}
