// Stands in for the video player SDK's caption renderer: keeps the style it is given, draws nothing.
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.nexstreaming.nexplayerengine.NexClosedCaption.CaptionColor;

/**
 * Setters only store their arguments in package-private fields; setFonts keeps just the normal
 * typeface, and resetEdgeEffect clears the four edge flags.
 */
public class NexCaptionRenderer extends View {
	CaptionColor fgColor, bgColor, windowColor, shadowColor;
	int fgOpacity, bgOpacity, windowOpacity, shadowOpacity, textSize;
	boolean shadow, raise, depressed, uniform;
	Typeface font;

	public NexCaptionRenderer(Context context) {
		super(context);
	}

	public void setFGCaptionColor(CaptionColor color, int opacity) {
		fgColor = color;
		fgOpacity = opacity;
	}

	public void setBGCaptionColor(CaptionColor color, int opacity) {
		bgColor = color;
		bgOpacity = opacity;
	}

	public void setWindowColor(CaptionColor color, int opacity) {
		windowColor = color;
		windowOpacity = opacity;
	}

	public void resetEdgeEffect() {
		shadow = raise = depressed = uniform = false;
	}

	public void setShadowWithColor(boolean on, CaptionColor color, int opacity) {
		shadow = on;
		shadowColor = color;
		shadowOpacity = opacity;
	}

	public void setRaise(boolean on) {
		raise = on;
	}

	public void setDepressed(boolean on) {
		depressed = on;
	}

	public void setUniform(boolean on) {
		uniform = on;
	}

	public void setFonts(Typeface normal, Typeface bold, Typeface italic, Typeface boldItalic) {
		font = normal;
	}

	public void changeTextSize(int size) {
		textSize = size;
	}
}
