/*
 * Exception for catalog lookups, such as no asset for a record id, with an error code.
 */
package com.solvolia.vgdrm.api.generic;

import com.solvolia.vgdrm.api.base.VGDrmBaseException;

public class VGDrmCatalogException extends VGDrmBaseException {

	public VGDrmCatalogException(int _errorCode, String _errorDetailedDescription) {
		super(_errorCode, _errorDetailedDescription);
	}
}
