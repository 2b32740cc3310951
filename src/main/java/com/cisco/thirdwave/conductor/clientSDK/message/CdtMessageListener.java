package com.cisco.thirdwave.conductor.clientSDK.message;

/**
 * Callback interface to get message.
 */
public interface CdtMessageListener {

	/**
	 * processMessage
	 * 
	 * @param participant peer jid
	 * @param body body
	 * @param subject subject
	 */
	public void processMessage(String participant, 
			String body, String subject);
}
