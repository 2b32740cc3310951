/*
 * General VGDrm failure with an error code and a detailed description, unchecked like its base.
 */
package com.solvolia.vgdrm.api.generic;

import com.solvolia.vgdrm.api.base.VGDrmBaseException;

public class VGDrmRuntimeException extends VGDrmBaseException {

	public VGDrmRuntimeException(int _errorCode, String _errorDetailedDescription) {
		super(_errorCode, _errorDetailedDescription);
	}
}
