// Stands in for microlog4android's Logger (only what CdtLog uses).
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.ArrayList;
import java.util.List;

public class Logger {
	private final List<Appender> appenders = new ArrayList<Appender>();
	private Level level = Level.INFO;

	public void addAppender(Appender appender) {
		appenders.add(appender);
	}

	public void setLevel(Level level) {
		this.level = level;
	}
}
