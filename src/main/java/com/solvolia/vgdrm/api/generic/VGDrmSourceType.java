/*
 * Where content comes from: OTT HLS, home network DLNA or direct, or local storage; getValue is
 * the int sent to the native agent.
 */
package com.solvolia.vgdrm.api.generic;

public enum VGDrmSourceType {
	VGDRM_SOURCE_TYPE_OTT_HLS(0),
	VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA(1),
	VGDRM_SOURCE_TYPE_HOMENETWORK_DIRECT(2),
	VGDRM_SOURCE_TYPE_LOCAL(3);

	private int value;

	private VGDrmSourceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
