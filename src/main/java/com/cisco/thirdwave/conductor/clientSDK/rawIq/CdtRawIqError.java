/*
 * Reads a Smack XMPPError while tolerating null: with no error, the code reads as 0 and every
 * other getter returns null, so callers can fill error fields from any IQ.
 */
package com.cisco.thirdwave.conductor.clientSDK.rawIq;

import org.jivesoftware.smack.packet.XMPPError;

public class CdtRawIqError{

	public enum ErrorType{WAIT, CANCEL, MODIFY, AUTH, CONTINUE};
	private XMPPError	error = null;

	public CdtRawIqError(XMPPError error){
		this.error = error;
	}
	
	public int getCode(){
		return error==null? 0 : error.getCode();
	}
	
	public String getCondition(){
		return error==null? null : error.getCondition();
	}
	
	public String getMessage(){
		return error==null? null : error.getMessage();
	}
	
	public XMPPError.Type getType(){
		return error==null? null : error.getType();
	}
}
