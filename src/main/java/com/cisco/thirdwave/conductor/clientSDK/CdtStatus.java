package com.cisco.thirdwave.conductor.clientSDK;

/**
 * SUCCESSFUL only when the operation completed without raising any exception.
 */
public enum CdtStatus {
	/*
	 * Success means it works without problem,no Error exception or Normal
	 * client exception will be thrown. eg. a SDK client gives correct &
	 * untampered password to log in XMPP server and didn't receive any
	 * authentication exception. Otherwise Failed. Failed means some
	 * exceptions or errors raised during the operation.
	 */
	SUCCESSFUL, FAILED
}
