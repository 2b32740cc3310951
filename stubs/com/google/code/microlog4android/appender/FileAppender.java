// Stands in for microlog4android's FileAppender (only what CdtLog uses).
package com.google.code.microlog4android.appender;

public class FileAppender extends Appender {
	private boolean append;
	private String fileName;

	public void setAppend(boolean append) {
		this.append = append;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
