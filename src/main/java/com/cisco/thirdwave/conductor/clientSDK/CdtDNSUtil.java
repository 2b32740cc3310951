/*
 * Resolves an XMPP domain to host and port pairs through DNS SRV lookups with dnsjava. When no
 * record is found, it falls back to the domain itself on a default or given port. srvLookup runs
 * the query, wraps each record in a WeightedHostAddress and sorts the records by priority, then by
 * weight. resolveXMPPDomain adds a per-domain cache of the first result. The resolver set by the
 * String constructor is static, so creating one instance changes the lookups of every later
 * caller.
 */
package com.cisco.thirdwave.conductor.clientSDK;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.Cache;
import org.xbill.DNS.Address;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class CdtDNSUtil {
	private final static String tag = CdtDNSUtil.class.getSimpleName();

	/**
	 * Shared Smack cache holding up to 100 entries, each kept for 600 * 1000 ms (ten minutes); it
	 * is a raw Map, so reads need a cast.
	 */
	private static Map cache = new Cache(100, 600 * 1000);

	/**
	 * While this is null, Lookup uses its own default resolver.
	 */
	private static SimpleResolver mSimpResolver = null;

	private static final int DEFPort = 5222;

	public CdtDNSUtil() {
	}

	/**
	 * Replaces the static resolver for all callers; on UnknownHostException the previous resolver
	 * stays and only a stack trace is printed.
	 */
	public CdtDNSUtil(String dns) {
		// Use SimpleResolver
		try {
			// A null dns argument takes the default server settings.
			mSimpResolver = new SimpleResolver(dns);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public static String getIPAdressByName(String domain) {
		String address = null;
		try {
			// The exception is only printed, so an unresolvable name returns null.
			address = Address.getByName(domain).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return address;
	}

	public static List<HostAddress> resolveXMPPDomain(String domain) {
		// The first resolved address of a domain is cached and reused on
		// later calls.
		List<HostAddress> addresses = null;
		// The key is "c" plus the domain; for the domain chat the key is "cchat".
		String key = "c" + domain;
		if (cache.containsKey(key)) {
			HostAddress entry = (HostAddress) cache.get(key);
			if (entry != null) {
				// A cache hit returns a new one-element list holding a copy of the cached entry,
				// so later records from the original SRV answer are not returned.
				List<HostAddress> adds = new ArrayList<HostAddress>();
				adds.add(new HostAddress(entry.getHost(), entry.getPort()));
				return adds;
			}
		}

		// Step 1: Do SRV lookup of the xmpp-client record
		try {
			addresses = CdtDNSUtil
					.srvLookup("_xmpp-client._tcp." + domain);
		} catch (TextParseException e) {
			// A malformed name is only printed, which leaves addresses null for the fallback
			// below.
			e.printStackTrace();
		}
		if (addresses == null) {
			addresses = new ArrayList<HostAddress>();
		}

		// Step 2: If no record returned, use old reference client port - 5222
		if (addresses.isEmpty()) {
			// For example, the domain chat with no SRV record yields [chat:5222].
			addresses.add(new HostAddress(domain, DEFPort));
		}

		// Cache the first address
		HostAddress defaultAddress = addresses.get(0);
		// Only the first element is stored; after sorting, this is the record with the lowest
		// priority value and the highest weight.
		cache.put(key, defaultAddress);
		return addresses;
	}

	/**
	 * Same fallback chain for server-to-server lookup: _xmpp-server, then _jabber, then the domain
	 * with the caller's port. The result is not cached.
	 */
	private static List<HostAddress> resolveXMPPServerDomain(String domain,
			int port) {
		List<HostAddress> addresses = null;
		try {
			addresses = srvLookup("_xmpp-server._tcp." + domain);
		} catch (TextParseException e) {
			e.printStackTrace();
		}

		if (addresses == null || addresses.isEmpty()) {
			try {
				addresses = srvLookup("_jabber._tcp." + domain);
			} catch (TextParseException e) {
				e.printStackTrace();
			}
		}
		if (addresses == null) {
			addresses = new ArrayList<HostAddress>();
		}

		if (addresses.isEmpty()) {
			addresses.add(new HostAddress(domain, port));
		}

		return addresses;
	}

	private static List<HostAddress> srvLookup(String domain)
			throws TextParseException {
		if (domain == null)
			throw new NullPointerException("DNS lookup can't be null");

		// The record type passed here is SRV, which is what the SRVRecord cast below relies on.
		Lookup lookup = new Lookup(domain, Type.SRV);
		if (mSimpResolver != null)
			lookup.setResolver(mSimpResolver);

		// run() returns null when the lookup fails or finds nothing; the else branch turns that
		// into an empty list.
		Record[] recs = lookup.run();
		WeightedHostAddress[] whas;
		List<HostAddress> addresses;
		if (recs != null && recs.length != 0) {
			whas = new WeightedHostAddress[recs.length];
			for (int i = 0; i < recs.length; i++) {
				SRVRecord srv = (SRVRecord) recs[i];
				// SRV targets are absolute names with a trailing dot, which the HostAddress
				// constructor strips.
				whas[i] = new WeightedHostAddress(srv.getTarget().toString(),
						srv.getPort(), srv.getPriority(), srv.getWeight());
			}
			if (recs.length > 1) {
				Arrays.sort(whas, new SrvRecordWeightedPriorityComparator());
			}
			// Arrays.asList returns a fixed-size list; resolveXMPPDomain adds to the list only
			// when it is empty, and then it has already been replaced by an ArrayList.
			addresses = Arrays.asList(whas);
		} else {
			CdtLog.e("CdtDNSUtilsrvLookup() ", "No SRV record found for domain: "
					+ domain);
			addresses = new ArrayList<HostAddress>();
		}
		return addresses;
	}

	/**
	 * Orders SRV records by priority (RFC 2782), then by weight in reverse
	 * order, so the record with the highest weight comes first.
	 * 
	 */
	private static class SrvRecordWeightedPriorityComparator implements
			Comparator<HostAddress>, Serializable {

		private static final long serialVersionUID = -9207293572898848260L;

		@Override
		public int compare(HostAddress hostAddress1, HostAddress hostAddress2) {
			// rfc2782 - highest priority must be used, low value = high priority
			int res;
			// The fallback compares toString values, that is "host:port".
			if ((hostAddress1 instanceof WeightedHostAddress)
					&& (hostAddress2 instanceof WeightedHostAddress)) {
				WeightedHostAddress one = (WeightedHostAddress) hostAddress1;
				WeightedHostAddress another = (WeightedHostAddress) hostAddress2;
				// Priority decides first; weight only between equal priorities. For example,
				// priority 1 weight 5 against priority 1 weight 10 gives 5, so the heavier record
				// sorts first.
				res = one.getPriority() != another.getPriority() ? one.getPriority() - another.getPriority()
						: another.getWeight() - one.getWeight();
			} else {
				// Otherwise compare by name
				res = hostAddress1.toString().compareTo(hostAddress2.toString());
			}
			return res;
		}
	}

	private static class WeightedHostAddress extends HostAddress {
		private final int priority;
		private final int weight;

		private WeightedHostAddress(String host, int port, int priority,
				int weight) {
			super(host, port);
			this.priority = priority;
			this.weight = weight;
		}

		/**
		 * Reads the last four tokens of a split SRV line as priority, weight, port and host; [10,
		 * 5, 5222, h.] gives priority 10, weight 5, port 5222, host h.
		 */
		private WeightedHostAddress(String[] srvRecordEntries) {
			super(srvRecordEntries[srvRecordEntries.length - 1],
					Integer.parseInt(srvRecordEntries[srvRecordEntries.length - 2]));
			this.weight = Integer.parseInt(srvRecordEntries[srvRecordEntries.length - 3]);
			this.priority = Integer.parseInt(srvRecordEntries[srvRecordEntries.length - 4]);
		}

		public int getPriority() {
			return priority;
		}

		public int getWeight() {
			return weight;
		}
	}

	public static class HostAddress {
		private final String host;
		private final int port;

		/**
		 * A trailing dot is removed, so "xmpp.chat." becomes "xmpp.chat". The constructor is
		 * private, so instances are created only within CdtDNSUtil.
		 */
		private HostAddress(String fqdn, int port) {
			if (fqdn.endsWith(".")) {
				this.host = fqdn.substring(0, fqdn.length() - 1);
			} else {
				this.host = fqdn;
			}
			this.port = port;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}

		@Override
		public String toString() {
			return this.host + ":" + this.port;
		}
	}
}
