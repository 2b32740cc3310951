/*
 * Lists the possible results of a recording request, each pairing the code string used for
 * matching with a readable message for display.
 */
package com.solvolia.cox.tvconnect.middleware;

public enum RecordingStatus {
	
// RecordingStatus: Enumeration of possible responses for request

	SUCCESS ("Success","Success"),
	FAILURE ("Failure","Failure"),
	IN_PROGRESS	("InProgress","In Progress"),
	TIMED_OUT ("TimedOut","Timed Out To Settop"),
	SYSTEM_ERROR ("SystemError","Server System Error"),
	RECORDING_WINDOW_HAS_PASSED	("RecordingWindowHasPassed","Recording Window Has Passed"),
	DISK_IS_FULL ("DiskIsFull","Settop Disk Is Full"),
	CONFLICT ("Conflict","There is a conflicting recording already scheduled at that time."),	
	INVALID_REQUEST	("InvalidRequest","Invalid Request"),
	UNAUTHORIZED_SERVICE ("UnauthorizedService","Unauthorized Service"),
	SERVER_BUSY	("ServerBusy","Settop Is Busy"),
	INVALID_CHANNEL ("InvalidChannel","Invalid Channel");


	private final String value;
	private final String valueText;

	private RecordingStatus(String v, String vt) {
		value = v;
		valueText = vt;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans the constants in order and returns the first whose code equals v exactly, case
	 * included; an unknown or null v throws IllegalArgumentException instead of returning null.
	 */
	public static RecordingStatus fromValue(String v) {
		for (RecordingStatus c: RecordingStatus.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
	
	/**
	 * Returns the readable message, for example DISK_IS_FULL gives "Settop Disk Is Full".
	 */
	public String getValueText() {
		return this.valueText;
	}

}
