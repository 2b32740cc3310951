/*
 * Thrown when opening or closing a secure session, or a proximity check, fails, with an error
 * code.
 */
package com.solvolia.vgdrm.api.security;

import com.solvolia.vgdrm.api.base.VGDrmBaseException;

public class VGDrmSecureSessionException extends VGDrmBaseException {

	public VGDrmSecureSessionException(int _errorCode, String _errorDetailedDescription) {
		super(_errorCode, _errorDetailedDescription);
	}
}
