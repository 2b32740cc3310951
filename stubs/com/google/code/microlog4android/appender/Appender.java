// Stands in for microlog4android's appender base (only what CdtLog uses).
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.format.PatternFormatter;

public abstract class Appender {
	protected PatternFormatter formatter;

	public void setFormatter(PatternFormatter formatter) {
		this.formatter = formatter;
	}
}
