/*
 * An initialization failure that carries an integer error code and whose toString() gives the name
 * of that code.
 */
package com.solvolia.vgdrm.api.base;

/****************************************************************************************************
 * <p>
 * This class defines what are the possible error codes in case of an initialization error.
 * </p>
 ****************************************************************************************************/
public class VGDrmInitializationException extends VGDrmBaseException {

	public VGDrmInitializationException(int _errorCode) {
		super(_errorCode);
	}

	public VGDrmInitializationException(int _errorCode, String _errorDetailedDescription) {
		super(_errorCode, _errorDetailedDescription);
	}

	public static final int VGDRM_INITIALIZATION_GENERAL_ERROR = -1;

	public static final int VGDRM_INITIALIZATION_RESOURCE_ALLOCATION_FAILED = -32505343;

	/**
	 * Only RESOURCE_ALLOCATION_FAILED has its own name. Every other code, including GENERAL_ERROR
	 * and unknown values, gives the general name; for example, a code of 5 prints
	 * VGDRM_INITIALIZATION_GENERAL_ERROR. errorCode is inherited from VGDrmBaseException.
	 */
	public String toString() {
		String message;
		switch (errorCode) {
		case VGDRM_INITIALIZATION_RESOURCE_ALLOCATION_FAILED:
			message = "VGDRM_INITIALIZATION_RESOURCE_ALLOCATION_FAILED";
			break;
		default:
			message = "VGDRM_INITIALIZATION_GENERAL_ERROR";
			break;
		}

		return message;
	}

}
