/*
 * Holds the subtitle type enum; WebVTT, with value 0, is the only type.
 */
package com.solvolia.vgdrm.api.media;

public interface VGDrmSubtitle {

	enum VGDrmSubtitleType {
		VGDRM_SUBTITLE_TYPE_WEBVTT(0);

		private VGDrmSubtitleType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		private int value;
	}
}
