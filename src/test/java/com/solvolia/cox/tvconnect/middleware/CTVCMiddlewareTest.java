package com.solvolia.cox.tvconnect.middleware;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CTVCMiddlewareTest extends MiddlewareTestBase {

	@Test
	public void setupLoadsTheRemoteConfiguration() throws Exception {
		assertEquals(0, setup());
		assertEquals("Residential", mw.getCurrentService());
	}
}
