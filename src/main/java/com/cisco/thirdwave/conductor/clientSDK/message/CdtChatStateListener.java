package com.cisco.thirdwave.conductor.clientSDK.message;

/**
 * Callback interface to get peer status.
 */
public interface CdtChatStateListener {

	/**
	 * chatStateChanged
	 * 
	 * @param participant peer jid
	 * @param state peer status
	 */
	public void chatStateChanged(String participant, CdtMessage.ChatState state);
}
