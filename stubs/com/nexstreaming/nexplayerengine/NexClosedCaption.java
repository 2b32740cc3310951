// Stands in for the video player SDK's closed-caption type (only its colour palette is used here).
package com.nexstreaming.nexplayerengine;

public class NexClosedCaption {

	/** The caption palette: each entry has its text (foreground) and background ARGB colour. */
	public enum CaptionColor {
		BLACK(0, 0xFF000000),
		WHITE(1, 0xFFFFFFFF),
		RED(2, 0xFFFF0000),
		GREEN(3, 0xFF00FF00),
		BLUE(4, 0xFF0000FF),
		YELLOW(5, 0xFFFFFF00),
		MAGENTA(6, 0xFFFF00FF),
		CYAN(7, 0xFF00FFFF);

		private final int value;
		private final int color;

		CaptionColor(int value, int color) {
			this.value = value;
			this.color = color;
		}

		public int getValue() {
			return value;
		}

		public int getFGColor() {
			return color;
		}

		public int getBGColor() {
			return color;
		}
	}
}
