package com.cisco.thirdwave.conductor.clientSDK.presence;

/**
 * CdtPresenceHandler is the callback interface class for presence notification. It provides the inteface for applications to implement.
 * 
 *
 */
public interface CdtPresenceHandler {
	/**
	 * The callback method for presence notification. When a user wants to receive the notification of presence information change of contacts, 
	 * he needs to register an object implementing this interface with {@link CdtPresence#registerPresenceChangeNotify(CdtPresenceHandler)}.
	 * @param pi the presence information of the contact whose presence information was changed
	 */
	public void presenceChangedNotify(CdtPresenceInfo pi);
}
