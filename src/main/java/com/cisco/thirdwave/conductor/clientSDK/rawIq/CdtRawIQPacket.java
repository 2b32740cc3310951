/*
 * Carries a ready-made XML string as the child element of a Smack IQ, so the text is sent or
 * handed on as it stands. The six-argument form wraps an inner payload in its top element and
 * keeps that element's tag and namespace for handler lookup.
 */
package com.cisco.thirdwave.conductor.clientSDK.rawIq;

import com.cisco.thirdwave.conductor.clientSDK.CdtLog;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;

public class CdtRawIQPacket extends IQ {
	private final static String tag = "CdtRawIQPacket::";

	private String xmlPayload = null;
	public String mStartTag = null;
	public String mNameSpace = null;

	public CdtRawIQPacket(String payload){
		super();
		xmlPayload = payload;
	}

	public CdtRawIQPacket(String payload,String tag, String ns, String atrr, XMPPError error,String errorXML){
		super();
		if ( null != error){
			this.setError(error);
			xmlPayload = "<"+tag + " " + atrr+">\n" + payload +"\n</"+ tag+ ">" + errorXML;
		}else{
			// Example: tag "q", atrr "v='1'", payload "<x/>" gives "<q v='1'>\n<x/>\n</q>".
			xmlPayload = "<"+tag + " " + atrr+">\n" + payload +"\n</"+ tag+ ">";
		}
		if ( ns != null && ns.trim().length() > 0 ) {
			mNameSpace = ns;
		}
		mStartTag = tag;
	}

	@Override
	public String getChildElementXML() {
		CdtLog.d(tag + "getChildElementXML() ", "enter!");
		return xmlPayload;
	}

}
