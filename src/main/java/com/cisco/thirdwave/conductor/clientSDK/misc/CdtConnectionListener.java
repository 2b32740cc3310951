package com.cisco.thirdwave.conductor.clientSDK.misc;

/**
 * Connection status callback.
 */
public interface CdtConnectionListener {
	/**
	 * Callback for connection changed.
	 * 
	 * @param sCode connection status code
	 */
	public void connectionChanged(CdtMisc.ConnectionStatusCode sCode);
}
