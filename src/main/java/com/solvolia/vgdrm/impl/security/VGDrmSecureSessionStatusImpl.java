package com.solvolia.vgdrm.impl.security;

import com.solvolia.vgdrm.api.security.VGDrmSecureSessionStatus;

/**
 * A session's proximity status, and the value given for what the session did not read (the proximity payload and
 * the secure session's status and payload), e.g. VGDRM_PROXIMITY_INFO_NOT_AVAILABLE.
 */
public class VGDrmSecureSessionStatusImpl implements VGDrmSecureSessionStatus {
	private final int proximityStatus;
	private final int notAvailable;

	public VGDrmSecureSessionStatusImpl(int proximityStatus, int notAvailable) {
		this.proximityStatus = proximityStatus;
		this.notAvailable = notAvailable;
	}

	@Override
	public int getProximityStatus() {
		return proximityStatus;
	}

	/**
	 * The payload, secure-session status and secure-session payload getters all return the one
	 * notAvailable value. Only getProximityStatus differs.
	 */
	@Override
	public int getProximityPayload() {
		return notAvailable;
	}

	@Override
	public int getSecureSessionStatus() {
		return notAvailable;
	}

	@Override
	public int getSecureSessionPayload() {
		return notAvailable;
	}
}
