package com.cisco.thirdwave.conductor.clientSDK.rawIq;

/**
 * Flat snapshot of a raw IQ handed to handlers and returned by sendIqGetResponse.
 */
public class CdtRawIqInfo {
	/** This raw iq's from JID. */
	public String fromJid;
	
	/** This raw iq's to JID. */
	public String toJid;
	
	/** This raw iq's id. */
	public String id;
	
	/** This raw iq's type. */
	public CdtRawIqType type;
	
	/** This raw iq's payload. */
	public String payload;
	
	/*error area, following area are valid only when type is error*/
	/** This raw iq's error code. */
	public int error_code;
	
	/** This raw iq's error condition. */
	public String error_condiction;
	
	/** This raw iq's error message. */
	public String error_message;
	
	/** This raw iq's error type . */
	public CdtRawIqError.ErrorType error_type;
}
