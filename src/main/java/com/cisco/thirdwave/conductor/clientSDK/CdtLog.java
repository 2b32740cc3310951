/*
 * Prints tagged printf-style log lines to standard output when the message level is at or above
 * the static LEVEL threshold, and can also append them to a fixed file. LEVEL starts at
 * VERB_LEVEL, so every level prints until setLevel raises it; setLevel(4) keeps only w and e.
 * bEnableFileAppender starts false and is changed only by the private enableFileLog, and the
 * microlog logger is configured only by the private initMicrolog4Android.
 */
package com.cisco.thirdwave.conductor.clientSDK;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.appender.LogCatAppender;
import com.google.code.microlog4android.format.PatternFormatter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CdtLog {
	final static int VERB_LEVEL = 1;
	final static int DEBUG_LEVEL = 2;
	final static int INFO_LEVEL = 3;
	final static int WARN_LEVEL = 4;
	final static int ERROR_LEVEL = 5;
	public static int LEVEL = VERB_LEVEL;
	private static boolean bEnableFileAppender = false;
	/**
	 * The v/d/i/w/e methods write to stdout and the optional file, not to this logger.
	 */
	private static Logger logger = LoggerFactory.getLogger();

	private static void appendLog(String text) {
		// Each call reopens the file in append mode; a failure in createNewFile is only printed,
		// and FileWriter still tries to open the file.
		File logFile = new File("c:/log.file");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// BufferedWriter for performance, true to set append to file flag
		BufferedWriter buf = null;
		try {
			buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append(text);
			buf.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// always close the file
			if (buf != null)
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public static void d(String TAG, String format, Object... args) {
		if (LEVEL <= DEBUG_LEVEL) {
			// TAG is prepended with no separator, and the file copy omits TAG; the format goes
			// through String.format, so a literal % must be written as %%.
			System.out.println(TAG + String.format(format, args));
			if (bEnableFileAppender)
				appendLog(String.format(format, args));
		}
	}

	public static void e(String TAG, String format, Object... args) {
		// This check passes for every LEVEL up to 5, so errors print unless LEVEL is set above
		// ERROR_LEVEL.
		if (LEVEL <= ERROR_LEVEL) {
			System.out.println(TAG + String.format(format, args));
			if (bEnableFileAppender)
				appendLog(String.format(format, args));
		}
	}

	private static void enableFileLog(boolean bEnable) {
		bEnableFileAppender = bEnable;
	}

	public static void i(String TAG, String format, Object... args) {
		if (LEVEL <= INFO_LEVEL) {
			System.out.println(TAG + String.format(format, args));
			if (bEnableFileAppender)
				appendLog(String.format(format, args));
		}
	}

	private static void initMicrolog4Android() {
		PatternFormatter formatter = new PatternFormatter();
		formatter.setPattern("%d{ISO8601} (%r:%L) [%P] %m %T ");

		LogCatAppender logCatAppender = new LogCatAppender();
		logCatAppender.setFormatter(formatter);
		logger.addAppender(logCatAppender);

		FileAppender fileAppender = new FileAppender();
		fileAppender.setAppend(true);
		fileAppender.setFormatter(formatter);
		fileAppender.setFileName("microlog4android.log");
		logger.addAppender(fileAppender);

		// Only INFO and above are logged
		logger.setLevel(Level.INFO);
	}

	/**
	 * Any int is accepted; 6 or more silences every method, including e.
	 */
	public static void setLevel(int level) {
		LEVEL = level;
	}

	public static void v(String TAG, String format, Object... args) {
		if (LEVEL <= VERB_LEVEL) {
			System.out.println(TAG + String.format(format, args));
			if (bEnableFileAppender)
				appendLog(String.format(format, args));
		}
	}

	public static void w(String TAG, String format, Object... args) {
		if (LEVEL <= WARN_LEVEL) {
			System.out.println(TAG + String.format(format, args));
			if (bEnableFileAppender)
				appendLog(String.format(format, args));
		}
	}
}
