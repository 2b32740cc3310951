/*
 * Fills the shared caption settings in CaptionOptions and applies them to a NexCaptionRenderer.
 * getCaptionOptions picks the source. On KitKat and later, when system captioning is on and the
 * stored android flag is true or absent, colors, font and edge come from the system user style.
 * Otherwise saved preferences are loaded, or on first run defaults are written with captions off.
 * setUpCaptions later reads CaptionOptions back into the renderer, using getMatchingColor and
 * getFont to turn system colors and font names into player colors and Typefaces.
 */
package com.solvolia.cox.tvconnect.VideoView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.accessibility.CaptioningManager;
import android.view.accessibility.CaptioningManager.CaptionStyle;

import com.solvolia.cox.tvconnect.R;
import com.nexstreaming.nexplayerengine.NexCaptionRenderer;
import com.nexstreaming.nexplayerengine.NexClosedCaption.CaptionColor;

public class CaptionOptionManager
{
	/**
	 * CaptionOptions.setContext must have run first, because the setters reached from here open
	 * preferences through that stored context.
	 */
	public static void getCaptionOptions(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			configureKitKatCaptions(context);
		}
		else
		{
			createCaptionOptions(context);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void configureKitKatCaptions(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);

		CaptioningManager manager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
		// With no captioning service nothing is set, and CaptionOptions keeps whatever values it
		// held before.
		if (manager != null)
		{
			// A missing android key counts as true, so on first run the system style is used
			// whenever system captions are enabled.
			if (manager.isEnabled() && settings.getBoolean(CaptionOptions.KEY_ANDROID, true))
			{
				// This is set first because, with androidDefaults true, the setters below change
				// only the in-memory values and leave the user's saved choices in preferences
				// untouched.
				CaptionOptions.setAndroidDefaults(true);

				// System ARGB colors are snapped to the nearest player color, compared against the
				// foreground variant for text and the background variant for the window.
				CaptionColor textColor = getMatchingColor(manager.getUserStyle().foregroundColor, true);
				CaptionColor bgColor = getMatchingColor(manager.getUserStyle().backgroundColor, false);

				CaptionOptions.setBackgroundColor(bgColor);
				// The alpha byte of the system background (0 to 255) is used directly, on the same
				// scale as SOLID and NONE.
				CaptionOptions.setBackgroundOpacity(Color.alpha(manager.getUserStyle().backgroundColor));
				CaptionOptions.setBorderColor(CaptionColor.BLACK);
				CaptionOptions.setBorderOpacity(CaptionOptions.NONE);
				CaptionOptions.setTextColor(textColor);
				CaptionOptions.setTextOpacity(CaptionOptions.SOLID);
				CaptionOptions.setTextFont(getKitKatFont(manager.getUserStyle().getTypeface()));
				// The system text scale is not applied; medium size is always used
				CaptionOptions.setTextSize(CaptionOptions.MEDIUM);
				// Only drop shadow is carried over from the system edge type, and every other edge
				// type maps to none.
				CaptionOptions.setEdgeSettings("none");
				if (manager.getUserStyle().edgeType == CaptionStyle.EDGE_TYPE_DROP_SHADOW)
					CaptionOptions.setEdgeSettings("drop");
				CaptionOptions.setEnable(true);
			}
			else
			{
				createCaptionOptions(context);
			}
		}
	}

	public static void createCaptionOptions(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
		// Check if variables have been set before
		if (settings.contains(CaptionOptions.KEY_ANDROID))
		{
			// Load saved captions options
			getSavedOptions(settings);
		}
		else
		{
			// Captions default to off until configured
			createDefaultOptions();
			// This overrides the enable true written by createDefaultOptions, so a first run
			// starts with captions off.
			CaptionOptions.setEnable(false);

		}
	}

	/**
	 * The android flag is restored first, so when it is true the setters that follow do not
	 * rewrite preferences. A stored color string that is not a CaptionColor constant name makes
	 * valueOf throw IllegalArgumentException.
	 */
	public static void getSavedOptions(SharedPreferences settings)
	{
		CaptionOptions.setAndroidDefaults(settings.getBoolean(CaptionOptions.KEY_ANDROID, false));
		CaptionOptions.setEnable(settings.getBoolean(CaptionOptions.KEY_ENABLE, true));
		CaptionOptions.setEdgeSettings(settings.getString(CaptionOptions.KEY_EDGE, "none"));
		CaptionOptions.setTextOpacity(settings.getInt(CaptionOptions.KEY_TEXT_OPACITY, CaptionOptions.SOLID));
		CaptionOptions.setTextSize(settings.getInt(CaptionOptions.KEY_TEXT_SIZE, CaptionOptions.MEDIUM));
		CaptionOptions.setBackgroundOpacity(settings.getInt(CaptionOptions.KEY_BACKGROUND_OPACITY, CaptionOptions.SOLID));
		CaptionOptions.setBorderOpacity(settings.getInt(CaptionOptions.KEY_HIGHLIGHT_OPACITY, CaptionOptions.SOLID));
		CaptionOptions.setLanguage(settings.getInt(CaptionOptions.KEY_LANGUAGE, 1));

		CaptionOptions.setBorderColor(CaptionColor.valueOf(settings.getString(CaptionOptions.KEY_HIGHLIGHT_COLOR, "BLACK")));
		CaptionOptions.setBackgroundColor(CaptionColor.valueOf(settings.getString(CaptionOptions.KEY_BACKGROUND_COLOR, "BLACK")));
		CaptionOptions.setTextFont(settings.getString(CaptionOptions.KEY_TEXT_FONT, "undefined"));
		CaptionOptions.setTextColor(CaptionColor.valueOf(settings.getString(CaptionOptions.KEY_TEXT_COLOR, "WHITE")));
	}

	/**
	 * androidDefaults is cleared first so that each following setter also saves its value.
	 * Language is not reset here.
	 */
	public static void createDefaultOptions()
	{
		CaptionOptions.setAndroidDefaults(false);
		CaptionOptions.setBackgroundColor(CaptionColor.BLACK);
		CaptionOptions.setBorderColor(CaptionColor.BLACK);
		CaptionOptions.setBackgroundOpacity(CaptionOptions.SOLID);
		CaptionOptions.setBorderOpacity(CaptionOptions.SOLID);
		CaptionOptions.setTextColor(CaptionColor.WHITE);
		CaptionOptions.setTextOpacity(CaptionOptions.SOLID);
		CaptionOptions.setEdgeSettings("none");
		CaptionOptions.setTextFont("undefined");
		CaptionOptions.setTextSize(CaptionOptions.MEDIUM);
		CaptionOptions.setEnable(true);
	}

	/**
	 * One of the loading methods above must have filled CaptionOptions first. The method returns
	 * the same renderer it was given.
	 */
	public static NexCaptionRenderer setUpCaptions(NexCaptionRenderer captionRenderer, Context context)
	{
		// Apply colors and opacities
		captionRenderer.setBGCaptionColor(CaptionOptions.getBorderColor(), CaptionOptions.getBorderOpacity());
		// The option called border feeds the renderer's BG caption color above, while the
		// background option feeds the window color below.
		captionRenderer.setFGCaptionColor(CaptionOptions.getTextColor(), CaptionOptions.getTextOpacity());
		captionRenderer.setWindowColor(CaptionOptions.getBackgroundColor(), CaptionOptions.getBackgroundOpacity());

		String captionEdge = CaptionOptions.getEdgeSettings();
		// The effect is cleared first so one from an earlier call does not linger, and "none" or
		// any unknown value leaves no edge effect.
		captionRenderer.resetEdgeEffect();
		if (captionEdge.equals("drop"))
		{
			captionRenderer.setShadowWithColor(true, CaptionOptions.getTextColor(), 255);
		}
		else if (captionEdge.equals("raised"))
		{
			captionRenderer.setRaise(true);
		}
		else if (captionEdge.equals("depressed"))
		{
			captionRenderer.setDepressed(true);
		}
		else if (captionEdge.equals("uniform"))
		{
			captionRenderer.setUniform(true);
		}

		// Only the first font slot is filled, and the other three are passed as null.
		captionRenderer.setFonts(getFont(CaptionOptions.getTextFont(), context), null, null, null);
		captionRenderer.changeTextSize(CaptionOptions.getTextSize());

		return captionRenderer;

	}

	/**
	 * Turns a system caption Typeface into one of the names that getFont checks in its last
	 * branches, and a null or unmatched typeface gives sans-serif.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getKitKatFont(Typeface typeFace)
	{
		String font = "sans-serif";
		if (typeFace != null)
		{
			if (typeFace.equals(Typeface.MONOSPACE))
				font = "monospace";
			else if (typeFace.equals(Typeface.SERIF))
				font = "serif";
			else if (typeFace.equals(Typeface.create("sans-serif-condensed", Typeface.NORMAL)))
				font = "condensed";
		}
		return font;
	}

	/**
	 * Picks the CaptionColor with the smallest summed absolute ARGB channel difference. Example:
	 * input 0xFF808080 against 0xFFFFFFFF gives 0 + 127 + 127 + 127 = 381. The test is strict, so
	 * on a tie the earlier enum constant wins, and the starting value 1020 is the largest possible
	 * distance.
	 */
	public static CaptionColor getMatchingColor(int inputColor, boolean fgColor)
	{
		float colorSimilarDist = 255 * 4;
		int alpha2 = Color.alpha(inputColor);
		int red2 = Color.red(inputColor);
		int green2 = Color.green(inputColor);
		int blue2 = Color.blue(inputColor);
		CaptionColor winner = null;

		for (CaptionColor color1 : CaptionColor.values())
		{
			int color = (fgColor) ? color1.getFGColor() : color1.getBGColor();
			int alpha1 = Color.alpha(color);
			int red1 = Color.red(color);
			int green1 = Color.green(color);
			int blue1 = Color.blue(color);
			float distance = Math.abs(alpha2 - alpha1) + Math.abs(red2 - red1) + Math.abs(green2 - green1) + Math.abs(blue2 - blue1);

			if (colorSimilarDist > distance)
			{
				colorSimilarDist = distance;
				winner = color1;
			}
		}

		return winner;
	}

	/**
	 * App font names from string resources are checked first, then the system names produced by
	 * getKitKatFont, and any other string gives Typeface.DEFAULT.
	 */
	public static Typeface getFont(String font, Context context)
	{
		Typeface typeface = Typeface.DEFAULT;

		if (font.equals(context.getString(R.string.cc_options_text_undefined)))
		{
			typeface = Typeface.DEFAULT;
		}
		else if (font.equals(context.getString(R.string.cc_options_text_mono_serif)))
		{
			typeface = AppConstants.CC_Serif_Mono(context);
		}
		else if (font.equals(context.getString(R.string.cc_options_text_prop_serif)))
		{
			typeface = AppConstants.CC_Serif_Prop(context);
		}
		else if (font.equals(context.getString(R.string.cc_options_text_mono_sans)))
		{
			typeface = AppConstants.CC_Sans_Mono(context);
		}
		else if (font.equals(context.getString(R.string.cc_options_text_prop_sans)))
		{
			typeface = AppConstants.CC_Sans_Prop(context);
		}
		else if (font.equals(context.getString(R.string.cc_options_text_casual)))
		{
			typeface = AppConstants.CC_Casual(context);
		}
		else if (font.equals(context.getString(R.string.cc_options_text_cursive)))
		{
			typeface = AppConstants.CC_Cursive(context);
		}
		else if (font.equals(context.getString(R.string.cc_options_text_captials)))
		{
			typeface = AppConstants.CC_Small_Caps(context);
		}
		// Font names taken from the system caption style
		else if (font.equals("monospace"))
		{
			typeface = Typeface.MONOSPACE;
		}
		else if (font.equals("condensed"))
		{
			typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
		}
		else if (font.equals("serif"))
		{
			typeface = Typeface.SERIF;
		}
		else if (font.equals("sans-serif"))
		{
			typeface = Typeface.SANS_SERIF;
		}
		return typeface;
	}

	/**
	 * Only the two colors are compared, after snapping the current system colors as
	 * configureKitKatCaptions does, so changes to opacity, font or edge are not detected.
	 */
	public static boolean hasUserStyleChanged(CaptioningManager manager)
	{
		CaptionColor myBgColor = CaptionOptions.getBackgroundColor();
		CaptionColor myFgColor = CaptionOptions.getTextColor();
		CaptionColor bgAndroidColor = getMatchingColor(manager.getUserStyle().backgroundColor, false);
		CaptionColor fgAndroidColor = getMatchingColor(manager.getUserStyle().foregroundColor, true);

		return myBgColor.getValue() != bgAndroidColor.getValue() || myFgColor.getValue() != fgAndroidColor.getValue();
	}
}
