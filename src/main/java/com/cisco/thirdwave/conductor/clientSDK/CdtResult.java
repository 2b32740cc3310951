/*
 * Public-field pair of an outcome status and a reason; both stay null until set.
 */
package com.cisco.thirdwave.conductor.clientSDK;

public class CdtResult {

	public CdtStatus status;
	public String reason;
}
