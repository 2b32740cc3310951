package com.solvolia.vgdrm.impl.security;

import com.solvolia.vgdrm.api.security.VGDrmSecureSessionStatus;

public class VGDrmSecureSessionStatusImpl implements VGDrmSecureSessionStatus {
	private final int proximityStatus;
	private final int proximityPayload;

	public VGDrmSecureSessionStatusImpl(int proximityStatus, int proximityPayload) {
		this.proximityStatus = proximityStatus;
		this.proximityPayload = proximityPayload;
	}

	@Override
	public int getProximityStatus() {
		return proximityStatus;
	}

	@Override
	public int getProximityPayload() {
		return proximityPayload;
	}

	@Override
	public int getSecureSessionStatus() {
		return VGDRM_SECURE_SESSION_STATUS_OK;
	}

	@Override
	public int getSecureSessionPayload() {
		return 0;
	}
}
