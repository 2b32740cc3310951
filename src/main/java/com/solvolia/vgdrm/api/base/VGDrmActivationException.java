package com.solvolia.vgdrm.api.base;

/**
 * Thrown when a device activation cannot be started.
 */
public class VGDrmActivationException extends VGDrmBaseException {

	/**
	 * The code is kept in errorCode; the description becomes the message.
	 */
	public VGDrmActivationException(int _errorCode, String _errorDetailedDescription) {
		super(_errorCode, _errorDetailedDescription);
	}
}
