package com.solvolia.cox.tvconnect.middleware.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Numeric values are not unique: 181 and 148 are each used by two constants, and declaration order
 * decides which one fromInt returns.
 */
public enum NDSErrorCode {

	/**
	 * Error codes reported by the eChannel, DRM and business services and by
	 * the middleware itself. Codes without a mapping resolve to ERROR_UKNOWN.
	 */

	/* CX-eChannel Error List */
	NDSErrCoxiDMConnectionFailure(101), // Problem authorizing DRM Server
	NDSErrCoxAppLoginServerConnectionFailure(102), // Unable to establish
													// connection to
													// authentication service
													// infrastructure
	NDSErrCoxUnrecognizedModem(103), // Modem ID not recognized by eChannel
										// Application Server
	NDSErrCoxIncorrectModemType(104), // Inserted DOCSIS modem does not match
										// one slotted in the GW
	NDSErrCoxStreamSessionTimeout(106), // Session expired
	NDSErrCoxAcctDoesNotMeetPreReqs(107), // Something amiss with which account
											// type (upgrade account, existing
											// account, etc.)
	NDSErrCoxGUIDGenerationFailure(109), // Recording META errors
	NDSErrCoxFailedToGetEncryptionKey(112), // Generic Login failure message
	NDSErrCoxInvalidUserIDOrPassword(122), // Invalid credentials
	NDSErrCoxLocaOutOfHomeModemRange(124), // TV Connect Error
	NDSErrCoxNotPrimaryAccount(126), // TV Connect Error
	NDSErrCoxiDMResponseMissingAccountGUID(129), // TV Connect Error
	NDSErrCoxiDMResponseMissingAccountNo(130), // TV Connect Error
	NDSErrCoxMissingUniqueAccountNo(131), // TV Connect Error
	NDSErrCoxFailedToGetDRMLicense(134), // Problem acquiring the DRM
											// entitlement
	NDSErrCoxPolicyMgrFailedToGetAccountID(136), // Problem parsing account uid
	NDSErrCoxPolicyMgrFailedToGetSourceRequest(138), // Error with Policy Source
														// Request payload
	NDSErrCoxChannelMapOrVideoUnavailable(139), // Cannot stream that service
												// area
	NDSErrCoxWiFiNotDetected(140), // Not connected to wifi network
	NDSErrCoxiAOConnectionTimeout(142), // No connection between UserDB Server
	NDSErrCoxAppVersionNotSupported(143), // TV Connect Application Version not
											// Supported
	NDSErrCoxJailBrokenDevice(144), // Unrecognized/Unsupported mobile device
	NDSErrCoxTVConnectedWontStream(145), // Unable to stream TV Connect app to
											// Smart TV
	NDSErrCoxFailedToGetContentFromCDN(148), // Cant acquire favicon for default
												// channel map
	NDSErrCoxiAOAppServerToCVPTimeout(160), // Timeout between Front App Server
											// & UserDB Server
	NDSErrCoxCDNOriginServerCommFailure(161), // Comm error between Thumbnails
												// Service & TV Connect
												// Application
	NDSErrCoxSecureGatewayiPadCommFailure(162), // iPad Errors while
												// encountering secure gateway
	NDSErrClientServerTimeMismatch(180), // TV Connect Application with
											// incorrect time/date settings
	NDSErrAppSeverCMComError(181), // TV Connect Device Communications Errors
	/**
	 * Shares 181 with NDSErrAppSeverCMComError; being declared later, this constant is what
	 * fromInt(181) returns.
	 */
	NDSErrCoxAppServerConsumerMgrCommFailure(181),
	NDSErrCoxGenericError(182), // Application Build or Terms of Service Errors
	NDSErrCoxEULADeclineMessage(183), // EULA Failure
	NDSErrIDMResponseInvalidCredentials(184),
	/**
	 * Out of numeric order; position in the list only matters for codes that collide.
	 */
	NDSErrVideoFormatNotSupported(149), // Unable to display video format on
										// device

	/* DRM Server Error List */
	DRMNotInitialized(163), // TV Connect Application Attempts to stream
							// through DRM prior to DRM initialization
	DRMActivationFailedInvalidInput(164),
	/**
	 * Its code lies outside the 163 to 179 range of the other DRM errors.
	 */
	DRMActivationFailedWrongUsernamePassword(902),
	DRMActivationFailedDeviceProblem(165),
	DRMActivationFailedServerError(166),
	DRMActivationFailedInternalComError(167),
	DRMActivationFailedAlreadyActivated(168),

	DRMNotActivated(169), // TV Connect Application Attempts to stream through
							// DRM prior to device activation
	DRMStreamStartFailedBufferTooSmall(170),
	DRMStreamStartFailedInvalidInput(171),
	/**
	 * Shares 148 with NDSErrCoxFailedToGetContentFromCDN and, declared later, is what fromInt(148)
	 * returns.
	 */
	DRMStreamStartFailedRemoteContentMissing(148),
	DRMStreamStartFailedInvalidFECM(172),
	DRMStreamStartFailedLocalizationError(173),
	DRMStreamStartFailedUserNotEntitled(174),
	DRMStreamStartFailedDRMServerComError(175),
	DRMStreamStartFailedSessionError(176),
	DRMStreamStartFailedInternalError(177),
	DRMChannelChangeRequestDropped(178),
	DRMUnknownError(179),

	/* Business Mode Error List */
	NDSErrCoxBusinessInvalidUserIDOrPassword(703),
	NDSErrCoxBSSOALoginServerConnectionFailure(705), // Problem fetching SA
														// token
	DRMBusinessStreamStartFailedSessionError(708), // DRM Business Session
													// Keep Alive timeout

	/* Middleware Errors */
	ERROR_UKNOWN(-1), // -1 ERROR -name: ERROR_UKNOWN desc. Unknown ECHANNEL
						// Error Code
	NDSErrorSATokenNotStored(990),
	NDSErrorUSernameNotStored(991),
	NDSErrorResumeTimeoutExpired(992), // Timeout while app was resuming
										// session
	NDSErrorMiddlwareResumeFailed(993),
	NDSErrExpiredSAToken(1002),
	NDSNeedLoginHelpMessage(1010);

	private int numVal;

	NDSErrorCode(int numVal) {
		this.numVal = numVal;
	}

	public int getNumVal() {
		return numVal;
	}

	/**
	 * Maps each numeric code to its NDSErrorCode; for duplicate codes the
	 * last declared constant wins
	 */
	private static final Map<Integer, NDSErrorCode> intToTypeMap = new HashMap<Integer, NDSErrorCode>();
	static {
		// Later constants overwrite earlier ones with the same number in this map.
		for (NDSErrorCode type : NDSErrorCode.values()) {
			intToTypeMap.put(type.getNumVal(), type);
		}
	}

	/**
	 * Any number without a constant, e.g. 105, maps to ERROR_UKNOWN, and so does -1.
	 */
	public static NDSErrorCode fromInt(int i) {
		NDSErrorCode type = intToTypeMap.get(Integer.valueOf(i));
		if (type == null) {
			return NDSErrorCode.ERROR_UKNOWN;
		}
		return type;
	}

}
