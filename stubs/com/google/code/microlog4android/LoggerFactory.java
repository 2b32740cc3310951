// Stands in for microlog4android's LoggerFactory (only what CdtLog uses).
package com.google.code.microlog4android;

public class LoggerFactory {
	private static final Logger root = new Logger();

	public static Logger getLogger() {
		return root;
	}
}
