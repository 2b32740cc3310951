/*
 * Wraps an integer code with string and detail text in an AxisFault, keeping them in fields
 * inherited from that superclass.
 */
package com.cisco.conductor.client.service;

import java.io.PrintStream;

import org.apache.axis.AxisFault;

public class CSDPException extends AxisFault {
	public CSDPException(int code, String errString, String details){
	    errorCode = code;
        errorString = errString;
        errorDetail = details;

	}
    
	/**
	 * Prints the three values on separate lines before the superclass's trace output.
	 */
	public void printStackTrace(PrintStream ps){
		ps.println("Error code:" +  errorCode
				+ "\nError String:" + errorString
				+ "\nError Detail:" + errorDetail);
		super.printStackTrace(ps, true);
	}
}
