package com.cisco.thirdwave.conductor.clientSDK.rawIq;

/**
 * One item of a disco#items result: the item's JID and its human-readable name.
 */
public class CdtItem {
	private String entityID;
	private String name;

	/**
	 * Both values are stored as given, null included.
	 */
	public CdtItem(String entityID, String name) {
		this.entityID = entityID;
		this.name = name;
	}

	public String getEntityID() {
		return entityID;
	}

	public String getName() {
		return name;
	}
}
