package com.solvolia.vgdrm.api.base;

/**
 * Base of the VGDrm exceptions: an error code (one of the VGDrm status codes) and a detailed description.
 */
public class VGDrmBaseException extends RuntimeException {

	protected int errorCode;

	/**
	 * Without a description the message is built from the code, e.g. "VGDrm error 5".
	 */
	public VGDrmBaseException(int _errorCode) {
		super("VGDrm error " + _errorCode);
		this.errorCode = _errorCode;
	}

	public VGDrmBaseException(int _errorCode, String _errorDetailedDescription) {
		super(_errorDetailedDescription);
		this.errorCode = _errorCode;
	}
}
