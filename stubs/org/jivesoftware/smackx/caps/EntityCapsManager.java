// Stands in for the XEP-0115 entity capabilities manager of the patched Smack the SDK was written
// against (the members CdtCapabilities calls), built on Smack 3.2.1's ServiceDiscoveryManager.
package org.jivesoftware.smackx.caps;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.NodeInformationProvider;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.xmlpull.v1.XmlPullParser;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityCapsManager {
	private static final String NAMESPACE = "http://jabber.org/protocol/caps";
	private static String category = "client";
	private static String node = "http://www.igniterealtime.org/projects/smack";
	private static final Map<Connection, EntityCapsManager> instances = new ConcurrentHashMap<Connection, EntityCapsManager>();
	/** Verified disco#info results, keyed by "node#ver"; shared by all connections. */
	private static final Map<String, DiscoverInfo> infoByNodeVer = new ConcurrentHashMap<String, DiscoverInfo>();

	private final ServiceDiscoveryManager sdm;
	/** The last "node#ver" each full JID announced in its presence. */
	private final Map<String, String> nodeVerByJid = new ConcurrentHashMap<String, String>();
	private String ver;
	private String nodeVer;

	static {
		ProviderManager.getInstance().addExtensionProvider("c", NAMESPACE, new PacketExtensionProvider() {
			public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
				Caps caps = new Caps(parser.getAttributeValue(null, "node"), parser.getAttributeValue(null, "ver"));
				parser.next();
				return caps;
			}
		});
	}

	private EntityCapsManager(Connection connection) {
		ServiceDiscoveryManager m = ServiceDiscoveryManager.getInstanceFor(connection);
		sdm = m != null ? m : new ServiceDiscoveryManager(connection);
		recalculateEntityHashVersion();
	}

	public static synchronized EntityCapsManager getInstanceFor(Connection connection) {
		EntityCapsManager manager = instances.get(connection);
		if (manager == null) {
			manager = new EntityCapsManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	public static String getCategory() {
		return category;
	}

	public static void setCategory(String category) {
		EntityCapsManager.category = category;
	}

	public static void setNode(String node) {
		EntityCapsManager.node = node;
	}

	public Collection<String> features() {
		List<String> list = new ArrayList<String>();
		for (Iterator<String> it = sdm.getFeatures(); it.hasNext();) {
			list.add(it.next());
		}
		return list;
	}

	public void addFeature(String feature) {
		sdm.addFeature(feature);
		recalculateEntityHashVersion();
	}

	public void removeFeature(String feature) {
		sdm.removeFeature(feature);
		recalculateEntityHashVersion();
	}

	/**
	 * Computes the XEP-0115 'ver' of the current identity and features, and answers disco#info on
	 * node#ver with them. The new ver goes out with the next presence.
	 */
	public synchronized void recalculateEntityHashVersion() {
		final DiscoverInfo.Identity identity = new DiscoverInfo.Identity(category, ServiceDiscoveryManager.getIdentityName());
		identity.setType(ServiceDiscoveryManager.getIdentityType());
		final List<String> features = new ArrayList<String>(features());
		if (nodeVer != null) {
			sdm.removeNodeInformationProvider(nodeVer);
		}
		ver = hash(Collections.singletonList(identity), features);
		nodeVer = node + "#" + ver;
		sdm.setNodeInformationProvider(nodeVer, new NodeInformationProvider() {
			public List<DiscoverItems.Item> getNodeItems() {
				return null;
			}

			public List<String> getNodeFeatures() {
				return features;
			}

			public List<DiscoverInfo.Identity> getNodeIdentities() {
				return Collections.singletonList(identity);
			}
		});
	}

	/**
	 * Adds caps to this connection's outgoing presence and notes the caps of incoming presence.
	 */
	public void addPacketListener(XMPPConnection connection) {
		connection.addPacketInterceptor(new PacketInterceptor() {
			public void interceptPacket(Packet packet) {
				if (packet.getExtension("c", NAMESPACE) == null) {
					packet.addExtension(new Caps(node, ver));
				}
			}
		}, new PacketTypeFilter(Presence.class));
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				Caps caps = (Caps) packet.getExtension("c", NAMESPACE);
				nodeVerByJid.put(packet.getFrom(), caps.node + "#" + caps.ver);
			}
		}, new PacketExtensionFilter("c", NAMESPACE));
	}

	/**
	 * The disco#info of a JID that sent caps: from the cache, else asked on its node#ver and cached
	 * once its hash checks. Null for a JID whose caps are unknown.
	 */
	public DiscoverInfo discoverInfoByCaps(String jid) throws XMPPException {
		String nv = nodeVerByJid.get(jid);
		if (nv == null) {
			return null;
		}
		DiscoverInfo info = infoByNodeVer.get(nv);
		if (info == null) {
			info = sdm.discoverInfo(jid, nv);
			List<DiscoverInfo.Identity> identities = new ArrayList<DiscoverInfo.Identity>();
			for (Iterator<DiscoverInfo.Identity> it = info.getIdentities(); it.hasNext();) {
				identities.add(it.next());
			}
			List<String> features = new ArrayList<String>();
			for (Iterator<DiscoverInfo.Feature> it = info.getFeatures(); it.hasNext();) {
				features.add(it.next().getVar());
			}
			// Only the recomputed hash is checked before caching, and an unverified reply is still
			// returned, just not cached; XEP-0115 also has a receiver reject replies with
			// duplicate identities or features, or with malformed extended forms.
			if (nv.endsWith("#" + hash(identities, features))) {
				infoByNodeVer.put(nv, info);
			}
		}
		return info;
	}

	/** XEP-0115 section 5.1 'ver' (sha-1, without extended info). */
	private static String hash(List<DiscoverInfo.Identity> identities, List<String> features) {
		List<String> ids = new ArrayList<String>();
		for (DiscoverInfo.Identity i : identities) {
			ids.add(i.getCategory() + "/" + i.getType() + "//" + (i.getName() == null ? "" : i.getName()));
		}
		Collections.sort(ids);
		List<String> fs = new ArrayList<String>(features);
		Collections.sort(fs);
		StringBuilder s = new StringBuilder();
		for (String i : ids) {
			s.append(i).append('<');
		}
		for (String f : fs) {
			s.append(f).append('<');
		}
		try {
			return StringUtils.encodeBase64(MessageDigest.getInstance("SHA-1").digest(s.toString().getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Caps implements PacketExtension {
		final String node;
		final String ver;

		Caps(String node, String ver) {
			this.node = node;
			this.ver = ver;
		}

		public String getElementName() {
			return "c";
		}

		public String getNamespace() {
			return NAMESPACE;
		}

		public String toXML() {
			return "<c xmlns='" + NAMESPACE + "' hash='sha-1' node='" + StringUtils.escapeForXML(node)
					+ "' ver='" + ver + "'/>";
		}
	}
}
