/*
 * Resolves XMPP domains through the stub DNS server that ProsodyServer.start brings up. It checks
 * SRV ordering, the fallback to the bare domain, and a resolver chosen through the CdtDNSUtil
 * constructor.
 */
package com.cisco.thirdwave.conductor.clientSDK;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

public class CdtDNSUtilTest {
	@BeforeClass
	public static void server() throws Exception {
		ProsodyServer.start();
	}

	@Test
	public void ordersSrvTargetsByPriorityBeforeWeight() {
		// stubs/dns/dnsmasq.conf: priority 2 weight 65535 on 15223, priority 1 weight 0 on 15222
		List<CdtDNSUtil.HostAddress> addresses = CdtDNSUtil.resolveXMPPDomain("srvorder.test");
		// Priority 1 comes first even though the other target has weight 65535, so priority is
		// compared before weight.
		assertEquals("xmpp.cdt.test:15222", addresses.get(0).toString());
		assertEquals("nowhere.cdt.test:15223", addresses.get(1).toString());
	}

	@Test
	public void fallsBackToTheDomainOnTheStandardPort() {
		List<CdtDNSUtil.HostAddress> addresses = CdtDNSUtil.resolveXMPPDomain("nosrv.test");
		assertEquals(1, addresses.size());
		// With no SRV record, a single entry comes back: the domain itself on port 5222.
		assertEquals("nosrv.test:5222", addresses.get(0).toString());
	}

	@Test
	public void asksTheGivenServer() {
		// the default server is one where no DNS answers
		System.setProperty("dns.server", "127.0.3.54");
		ResolverConfig.refresh();
		try {
			new CdtDNSUtil("127.0.3.53");
			assertEquals("xmpp.cdt.test:15222", CdtDNSUtil.resolveXMPPDomain("given.test").get(0).toString());
		} finally {
			// Points dnsjava back at the stub server so later tests in this JVM resolve through it
			// again.
			System.setProperty("dns.server", "127.0.3.53");
			ResolverConfig.refresh();
			Lookup.refreshDefault();
		}
	}
}
