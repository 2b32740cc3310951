/*
 * Thrown when a native call fails; the viewing sessions pass the non-zero native result as the
 * error code.
 */
package com.solvolia.vgdrm.api.generic;

import com.solvolia.vgdrm.api.base.VGDrmBaseException;

public class VGDrmIllegalStateException extends VGDrmBaseException {

	public VGDrmIllegalStateException(int _errorCode, String _errorDetailedDescription) {
		super(_errorCode, _errorDetailedDescription);
	}
}
