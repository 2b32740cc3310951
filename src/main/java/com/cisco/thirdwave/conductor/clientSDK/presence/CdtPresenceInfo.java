package com.cisco.thirdwave.conductor.clientSDK.presence;

/**
 * CdtPresenceInfo presents the presence information of a contact
 * 
 *
 */
public class CdtPresenceInfo {
	/**
	 * the JID of the contact
	 */
	public String jid;
	/**
	 * the customized status information, such as "I am working" or "I am fishing"
	 */
	public String status;
	/**
	 * the mode of the contact's presence information
	 */
	public CdtPresenceMode mode;
	/**
	 * the type of the contact's presence information, such as unavailable or available
	 */
	public CdtPresenceType type;
}
