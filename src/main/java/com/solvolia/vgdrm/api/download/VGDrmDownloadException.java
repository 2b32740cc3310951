/*
 * Exception for download failures, carrying a VGDrm error code and a detailed description.
 */
package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.base.VGDrmBaseException;

public class VGDrmDownloadException extends VGDrmBaseException {

	public VGDrmDownloadException(int _errorCode, String _errorDetailedDescription) {
		super(_errorCode, _errorDetailedDescription);
	}
}
