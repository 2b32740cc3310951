// Stands in for microlog4android's Level (only what CdtLog uses).
package com.google.code.microlog4android;

public enum Level {
	INFO
}
