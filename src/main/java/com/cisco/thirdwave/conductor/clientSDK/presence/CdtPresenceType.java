package com.cisco.thirdwave.conductor.clientSDK.presence;

/**
 * CdtPresenceType is the enumerate type defination of the presence type.
 * 
 *
 */
public enum CdtPresenceType {
	/**
	 * A presence packet with type "available" indicates any sending user info, such as user's status.
	 */
	available, 
	/**
	 * When a user wants to advertise that he is offline, this mode should be sent with value "unavailable".
	 */
	unavailable, 
	/**
	 * By sending a presence packet of type "subscribe" to a user, user can request to subscribe to a user's presence information. 
	 * The user will receive a packet of type "subscribe" to set the recipient;
	 * the recipient, in turn, will either accept or reject the request(by sending back a presence packet of type "subscribed" or "unsubscribed" respectively)
	 */
	subscribe, 
	/**
	 * (MUST! as above)User sends this presence packet to indicates that a subscription to presence information has been approved. 
	 * When a user receives this packet, he will know that he has a subscription to that user's presence information.
	 */
	subscribed, 
	/**
	 * Send an "unsubscribe" packet to request unsubscription to a contact's presence information.
	 */
	unsubscribe, 
	/**
	 * Sending an "unsubscribed" packet to indicates that a subscription to presence information has been denied or cancelled.
	 */
	unsubscribed, 
	/**
	 * A presence packet with the "error" type is sent in response to a former presence packet sent by user. 
	 * For example, error packet is sent when that user does not have a subscription request to presence information.
	 */
	error
}
