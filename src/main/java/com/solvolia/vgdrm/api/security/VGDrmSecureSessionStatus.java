package com.solvolia.vgdrm.api.security;

import java.io.Serializable;

/**
 * The {@link VGDrmSecureSessionStatus} object encapsulates the proximity status,
 * the proximity payload, the secure session status and the secure session payload.
 */
public interface VGDrmSecureSessionStatus extends Serializable {

	/**
	 * Returned by getProximityStatus when no proximity result exists; it differs from both
	 * VGDRM_PROXIMITY_STATUS_OK and VGDRM_PROXIMITY_STATUS_FAIL. The OK values for proximity and
	 * for secure session are both 0, so callers must know which getter produced a value before
	 * comparing it; every failure code is negative.
	 */
	public static final int VGDRM_PROXIMITY_INFO_NOT_AVAILABLE = -5;

	/** * Proximity protocol failed due to exceeding the total time. */
	public static final int VGDRM_PROXIMITY_PAYLOAD_TOTAL_TIME_EXCEEDED = -35651521;

	/** * Proximity protocol failed due to too many attempts. */
	public static final int VGDRM_PROXIMITY_PAYLOAD_NUM_TRIES_EXCEEDED = -35651522;

	/** * Proximity protocol failed due to a communication error. */
	public static final int VGDRM_PROXIMITY_PAYLOAD_COMMUNICATION_ERROR = -35651520;

	/** * Proximity check passed. */
	public static final int VGDRM_PROXIMITY_STATUS_OK = 0x00;

	/** * Proximity check failed. */
	public static final int VGDRM_PROXIMITY_STATUS_FAIL = -35651538;

	/** * Secure session failed due to a security error. */
	public static final int VGDRM_SECURE_SESSION_SECURITY_ERROR = -35651536;

	/** * Secure session failed due to a communication problem. */
	public static final int VGDRM_SECURE_SESSION_COMMUNICATION_ERROR = -35651537;

	/**
	 * * Secure session failed due to a non-existing home device.
	 */
	public static final int VGDRM_SECURE_SESSION_PAYLOAD_HOME_DEVICE_DOES_NOT_EXIST = -35651518;

	/** * Secure session failed due to too many open secure sessions. */
	public static final int VGDRM_SECURE_SESSION_MAX_SESSIONS_REACHED = -35651517;

	/**
	 * * Secure session failed due to a domain mismatch.
	 */
	public static final int VGDRM_SECURE_SESSION_DOMAIN_MISMATCH = -35651529;

	/** * Secure session failed due to an invalid session. */
	public static final int VGDRM_SECURE_SESSION_INVALID_SESSION = -35651530;

	/**
	 * * Secure session failed due to a non-activated peer device.
	 */
	public static final int VGDRM_SECURE_SESSION_PEER_DEVICE_NOT_ACTIVATED = -35651531;

	/** * Secure session check passed. */
	public static final int VGDRM_SECURE_SESSION_STATUS_OK = 0x00;

	/***
	 * Gets the ProximityStatus. The following values are possible:
	 * <ul>
	 * <li>VGDRM_PROXIMITY_INFO_NOT_AVAILABLE
	 * <li>VGDRM_PROXIMITY_STATUS_OK
	 * <li>VGDRM_PROXIMITY_STATUS_FAIL
	 * </ul>
	 * 
	 * @return The ProximityStatus status (refer to the possible values listed
	 *         above).
	 */
	int getProximityStatus();

	/***
	 * 
	 * * Gets the Proximity Payload. Possible values are: <br/>
	 * <ul>
	 * <li>VGDRM_PROXIMITY_PAYLOAD_TOTAL_TIME_EXCEEDED
	 * <li>VGDRM_PROXIMITY_PAYLOAD_NUM_TRIES_EXCEEDED
	 * <li>VGDRM_PROXIMITY_PAYLOAD_COMMUNICATION_ERROR
	 * <li>VGDRM_PROXIMITY_STATUS_OK
	 * </ul>
	 * 
	 * @return The proximity payload specified by the status.
	 */
	int getProximityPayload();

	/***
	 * * Gets the SecureSessionStatus. Possible values are:
	 * 
	 * <ul>
	 * <li>VGDRM_SECURE_SESSION_STATUS_OK
	 * <li>VGDRM_SECURE_SESSION_SECURITY_ERROR
	 * <li>VGDRM_SECURE_SESSION_COMMUNICATION_ERROR
	 * <li>VGDRM_SECURE_SESSION_PAYLOAD_HOME_DEVICE_DOES_NOT_EXIST
	 * <li>VGDRM_SECURE_SESSION_MAX_SESSIONS_REACHED
	 * <li>VGDRM_SECURE_SESSION_DOMAIN_MISMATCH
	 * <li>VGDRM_SECURE_SESSION_INVALID_SESSION
	 * <li>VGDRM_SECURE_SESSION_PEER_DEVICE_NOT_ACTIVATED
	 * </ul>
	 * 
	 * @return The SecureSessionStatus.
	 * 
	 * @see #getSecureSessionPayload()
	 */
	int getSecureSessionStatus();

	/***
	 * * Gets the SecureSessionPayload.
	 * 
	 * @return The SecureSessionPayload.
	 * 
	 * @see #getSecureSessionStatus()
	 */
	int getSecureSessionPayload();
}
