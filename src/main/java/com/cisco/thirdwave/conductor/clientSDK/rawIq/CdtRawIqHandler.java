package com.cisco.thirdwave.conductor.clientSDK.rawIq;

/**
 * Called on the connection's packet thread for each matching raw IQ.
 */
public interface CdtRawIqHandler {
	// receive raw iq event handler
	public void rawIqReceivedProcess(CdtRawIqInfo info);
}
