package com.cisco.thirdwave.conductor.clientSDK.pubsub;

/**
 * 
 * Callback class to notify the provider side
 *
 */

public interface CdtPubsubListener {
	
	/**
	 * Notify the provider side when a pushed data arrive.
	 * @param nodeId String type, represents the id of the node
	 * @param dataXML A String containing an xml data chunk.
	 * @param subscribe Reserved, just set null
	 */
	public void processItem(String nodeId, String dataXML, String subscribe);
	
}
