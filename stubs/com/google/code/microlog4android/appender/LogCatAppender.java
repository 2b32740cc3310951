// Stands in for microlog4android's LogCatAppender (only what CdtLog uses).
package com.google.code.microlog4android.appender;

public class LogCatAppender extends Appender {
}
