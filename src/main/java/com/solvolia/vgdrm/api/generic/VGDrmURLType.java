/*
 * Format of a content URL; HLS, with value 0, is the only type.
 */
package com.solvolia.vgdrm.api.generic;

public enum VGDrmURLType {
	VGDRM_URL_TYPE_HLS(0);

	private int value;

	private VGDrmURLType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
