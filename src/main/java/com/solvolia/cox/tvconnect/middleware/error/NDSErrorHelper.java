/*
 * Builds an NDSError for a code. When the middleware's current service is "Business", login-server
 * and DRM session errors are swapped for their business variants; all other codes pass through
 * unchanged.
 */
package com.solvolia.cox.tvconnect.middleware.error;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;

public class NDSErrorHelper {

	public static NDSError getError(NDSErrorCode errorCode) {

		// Calling equals on the literal means a null current service falls through to the plain
		// mapping.
		if ("Business".equals(CTVCMiddleware.getInstance().getCurrentService())) {
			if (NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure == errorCode) {
				return new NDSError(NDSErrorCode.NDSErrCoxBSSOALoginServerConnectionFailure);
			}

			if (NDSErrorCode.DRMStreamStartFailedSessionError == errorCode) {
				return new NDSError(NDSErrorCode.DRMBusinessStreamStartFailedSessionError);
			}

		}
		return new NDSError(errorCode);
	}

}
