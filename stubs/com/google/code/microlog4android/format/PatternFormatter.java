// Stands in for microlog4android's PatternFormatter (only what CdtLog uses).
package com.google.code.microlog4android.format;

public class PatternFormatter {
	private String pattern;

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
