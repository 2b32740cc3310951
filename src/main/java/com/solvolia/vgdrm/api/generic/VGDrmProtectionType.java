/*
 * Whether content is DRM protected; getValue gives the int, 0 or 1, sent to native calls.
 */
package com.solvolia.vgdrm.api.generic;

public enum VGDrmProtectionType {
	VGDRM_PROTECTION_TYPE_NONE(0),
	VGDRM_PROTECTION_TYPE_DRM(1);

	private int value;

	private VGDrmProtectionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
