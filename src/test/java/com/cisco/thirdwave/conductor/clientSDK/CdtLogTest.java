/*
 * Captures System.out while logging at every level with the threshold at WARN. Only the warn and
 * error lines may print, each formatted and prefixed by its tag.
 */
package com.cisco.thirdwave.conductor.clientSDK;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CdtLogTest {
	@Test
	public void printsFromItsLevelUp() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			CdtLog.setLevel(CdtLog.WARN_LEVEL);
			CdtLog.d("Tag::", "debug %d", 1);
			CdtLog.i("Tag::", "info");
			CdtLog.w("Tag::", "warn %d", 2);
			CdtLog.e("Tag::", "error %s", "x");
		} finally {
			// Restores the console and the VERB level even if a log call throws.
			System.setOut(console);
			CdtLog.setLevel(CdtLog.VERB_LEVEL);
		}
		String nl = System.lineSeparator();
		assertEquals("Tag::warn 2" + nl + "Tag::error x" + nl, out.toString());
	}
}
