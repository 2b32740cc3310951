/*
 * Holds the caption settings as static fields shared across the app and keeps them in the app's
 * private SharedPreferences file. Each setter stores its value in memory and, only while
 * androidDefaults is false, also commits it under the matching KEY_ name. setAndroidDefaults
 * always commits its flag. Getters return only the in-memory values, which stay unset until
 * CaptionOptionManager loads or creates them, and setContext must be called before any setter.
 */
package com.solvolia.cox.tvconnect.VideoView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.solvolia.cox.tvconnect.R;
import com.nexstreaming.nexplayerengine.NexClosedCaption.CaptionColor;

public class CaptionOptions
{

	/**
	 * Used by the setters to open the preferences file named by R.string.tvcSPreferences.
	 */
	public static Context context;

	// Captions Options
	public static boolean enable;
	/**
	 * When true, the options mirror the system caption style and the setters skip saving, so the
	 * user's stored choices survive.
	 */
	public static boolean androidDefaults;
	public static String edgeSettings;
	public static CaptionColor textColor;
	public static String textFont;
	/**
	 * Opacities are alpha values, from NONE at 0 to SOLID at 255.
	 */
	public static int textOpacity;
	/**
	 * Holds one of SMALL, MEDIUM or BIG, which setUpCaptions passes to the renderer's
	 * changeTextSize.
	 */
	public static int textSize;
	public static CaptionColor backgroundColor;
	public static int backgroundOpacity;
	public static CaptionColor borderColor;
	public static int borderOpacity;
	/**
	 * Only stored and restored here, and getSavedOptions falls back to 1.
	 */
	public static int language;

	public static String KEY_ENABLE = "enable";
	public static String KEY_ANDROID = "android";
	public static String KEY_EDGE = "edge";
	public static String KEY_TEXT_FONT = "font";
	public static String KEY_TEXT_COLOR = "textColor";
	public static String KEY_TEXT_OPACITY = "textOpacity";
	public static String KEY_TEXT_SIZE = "textSize";
	public static String KEY_BACKGROUND_COLOR = "backgroundColor";
	public static String KEY_BACKGROUND_OPACITY = "backgroundOpacity";
	public static String KEY_HIGHLIGHT_COLOR = "borderColor";
	public static String KEY_HIGHLIGHT_OPACITY = "borderOpacity";
	public static String KEY_LANGUAGE = "language";
	public static String KEY_GOOGLE = "google";

	/**
	 * Alpha levels for the opacity fields.
	 */
	public static int SOLID = 255;
	public static int SEMI = 175;
	public static int TRANS = 85;
	public static int NONE = 0;

	/**
	 * Text size values handed to changeTextSize.
	 */
	public static int BIG = 150;
	public static int MEDIUM = 100;
	public static int SMALL = 50;

	public static void setContext(Context cx)
	{
		context = cx;
	}

	public static boolean getEnable()
	{
		return enable;
	}

	public static void setEnable(boolean Enable)
	{
		enable = Enable;
		// commit writes synchronously. It is skipped while system defaults are active so a
		// system-derived value never replaces the saved one, and every setter below follows the
		// same rule.
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putBoolean(KEY_ENABLE, Enable).commit();
		}
	}

	public static String getEdgeSettings()
	{
		return edgeSettings;
	}

	public static void setEdgeSettings(String edges)
	{
		edgeSettings = edges;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putString(KEY_EDGE, edges).commit();
		}
	}

	public static String getTextFont()
	{
		return textFont;
	}

	public static void setTextFont(String textfont)
	{
		textFont = textfont;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putString(KEY_TEXT_FONT, textfont).commit();
		}
	}

	public static CaptionColor getTextColor()
	{
		return textColor;
	}

	public static void setTextColor(CaptionColor textcolor)
	{
		textColor = textcolor;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			// The enum's string form is stored, and getSavedOptions reads it back with
			// CaptionColor.valueOf.
			settings.edit().putString(KEY_TEXT_COLOR, textcolor.toString()).commit();
		}
	}

	public static int getTextOpacity()
	{
		return textOpacity;
	}

	public static void setTextOpacity(int textopacity)
	{
		textOpacity = textopacity;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putInt(KEY_TEXT_OPACITY, textopacity).commit();
		}
	}

	public static int getTextSize()
	{
		return textSize;
	}

	public static void setTextSize(int textsize)
	{
		textSize = textsize;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putInt(KEY_TEXT_SIZE, textsize).commit();
		}
	}

	public static CaptionColor getBackgroundColor()
	{
		return backgroundColor;
	}

	public static void setBackgroundColor(CaptionColor backgroundcolor)
	{
		backgroundColor = backgroundcolor;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putString(KEY_BACKGROUND_COLOR, backgroundcolor.toString()).commit();
		}
	}

	public static int getBackgroundOpacity()
	{
		return backgroundOpacity;
	}

	public static void setBackgroundOpacity(int backgroundopacity)
	{
		backgroundOpacity = backgroundopacity;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putInt(KEY_BACKGROUND_OPACITY, backgroundopacity).commit();
		}
	}

	public static CaptionColor getBorderColor()
	{
		return borderColor;
	}

	public static void setBorderColor(CaptionColor bordercolor)
	{
		borderColor = bordercolor;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putString(KEY_HIGHLIGHT_COLOR, bordercolor.toString()).commit();
		}
	}

	public static int getBorderOpacity()
	{
		return borderOpacity;
	}

	public static void setBorderOpacity(int borderopacity)
	{
		borderOpacity = borderopacity;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putInt(KEY_HIGHLIGHT_OPACITY, borderopacity).commit();
		}
	}

	public static int getLanguage()
	{
		return language;
	}

	public static void setLanguage(int languageID)
	{
		language = languageID;
		if (androidDefaults == false)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
			settings.edit().putInt(KEY_LANGUAGE, languageID).commit();
		}
	}

	public static boolean getAndroidDefaults()
	{
		return androidDefaults;
	}

	public static void setAndroidDefaults(boolean AndroidDefaults)
	{
		androidDefaults = AndroidDefaults;
		// Unlike the other setters this always saves its flag, and createCaptionOptions checks for
		// this key to tell a first run from a later one.
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
		settings.edit().putBoolean(KEY_ANDROID, AndroidDefaults).commit();
	}
}
