package com.cisco.thirdwave.conductor.clientSDK.presence;

/**
 * CdtPresenceMode is the enumerate type defination of the presence mode.
 * 
 *
 */
public enum CdtPresenceMode {
	/**
	 * User is online and available for chat. This enum value is the same with "available"
	 */
	chat, 
	/**
	 * User is online and available for chat. This enum value is the same with "chat"
	 */
	available, 
	/**
	 * User is away or idle
	 */
	away, 
	/**
	 * User is away for an extended period
	 */
	xa, 
	/**
	 * User is busy, and will not accept instant messages
	 */
	dnd
}
