/*
 * Wraps a Smack PubSubManager on the shared connection from CdtMisc to list nodes, publish items
 * to them and subscribe to them. The manager is built lazily and cached, and each public call
 * first checks for it, throwing a not-logged-in error when there was no connection. Subscriptions
 * go through one inner ItemEventCoordinator. It tracks the subscribed nodes and forwards arriving
 * items to the listener given to registerReceiveListener. That listener is read on each delivery,
 * so it may be set before or after subscribing.
 */
package com.cisco.thirdwave.conductor.clientSDK.pubsub;

import com.cisco.thirdwave.conductor.clientSDK.CdtConstants;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.Node;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;

public class CdtPubSub {
	private PubSubManager mgr;
	private String jid;
	private CdtPubsubListener pubsubListener;

	private ItemEventCoordinator itemEvent = new ItemEventCoordinator(this);

	public CdtPubSub() {
		getManager();
	}

	public CdtPubSub(String jid) {
		this.jid = jid;
		getManager();
	}

	/**
	 * Returns the cached manager, building it on first use. If the connection is still null it
	 * returns null and leaves mgr unset, so a later call tries again. When a jid was given, it is
	 * passed to the manager along with the connection.
	 */
	private PubSubManager getManager() {
		if (mgr == null) {
			XMPPConnection connection = CdtMisc.getConnection();// 获得连接

			if (connection != null) {
				if (jid == null) {
					mgr = new PubSubManager(connection);
				} else {
					mgr = new PubSubManager(
							connection, jid);
				}
			}
		}

		return mgr;
	}

	public List<String> discoveryNodes() throws Exception {
		if (getManager() == null) {
			throw new XMPPException(CdtConstants.ERROR_PUBSUB_NOT_LOGIN);
		}

		// Each discovered item's node name is copied into the returned list, which is empty when
		// the service lists no nodes.
		DiscoverItems items = mgr.discoverNodes(null);
		List<String> nodes = new ArrayList<String>();
		Iterator<DiscoverItems.Item> iterator = items.getItems();
		while (iterator.hasNext()) {
			DiscoverItems.Item item = iterator.next();
			nodes.add(new String(item.getNode()));
		}

		return nodes;
	}

	/**
	 * 向某个节点推送数据
	 * 
	 * @param nodeName
	 *            节点名称
	 * @param xmlData
	 *            推送的数据格式<tagname attr1="" attr2="">xxxxyyyy</tagname>
	 * @throws Exception
	 */
	public void publish(String nodeName, String xmlData) throws Exception {
		if (getManager() == null) {
			throw new XMPPException(CdtConstants.ERROR_PUBSUB_NOT_LOGIN);
		}

		if (nodeName == null) {
			throw new XMPPException(CdtConstants.ERROR_ALL_ILLEGALARGUMENT);
		}

		LeafNode node = (LeafNode) mgr.getNode(nodeName);
		// Item IDs are random UUIDs, for example "id0f8fad5b-d9cb-469f-a165-70867728950e", so no
		// two publishes share an ID.
		String id = "id" + UUID.randomUUID();

		// With no data, an item carrying only its id is published.
		if (xmlData == null) {
			node.send(new Item(id));
			return ;
		}

		// The tag name ends at the first space, or at the first '>' when there are no attributes.
		// For <tagname attr1="">x</tagname>, pos is 8 and the name is tagname; for <tag>x</tag>,
		// pos is 4 and the name is tag. Index 1 skips the leading '<'.
		int pos = xmlData.indexOf(' ');
		if (pos < 0) {
			pos = xmlData.indexOf('>');
		}

		if (pos < 0) {
			throw new XMPPException(CdtConstants.ERROR_PUBSUB_PUBLISH_ILLEGALARGUMENT);
		}

		String ns = xmlData.substring(1, pos);
		node.send(new PayloadItem(id, new SimplePayload(ns, null, xmlData)));
	}
	
	/**
	 * Sets the listener that receives items published to subscribed nodes.
	 * @param listener
	 */
	public void registerReceiveListener(CdtPubsubListener listener) {
		// The coordinator reads this field for each event, so a new listener takes effect for
		// later items, and null stops delivery.
		pubsubListener = listener;
	}
	
	/**
	 * 订阅某个节点，可以设置消息接收回调
	 * @param nodeName
	 * @throws Exception
	 */
	public void subscribe(String nodeName) throws Exception {
		if (getManager() == null) {
			throw new XMPPException(CdtConstants.ERROR_PUBSUB_NOT_LOGIN);
		}

		if (nodeName == null) {
			throw new XMPPException(CdtConstants.ERROR_ALL_ILLEGALARGUMENT);
		}
		Node node = mgr.getNode(nodeName);
		itemEvent.subscribe(node);
	}

	/**
	 * 取消订阅某个节点，并移除消息接收回调
	 * @param nodeName
	 * @throws Exception
	 */
	public void unsubscribe(String nodeName) throws Exception {
		if (getManager() == null) {
			throw new XMPPException(CdtConstants.ERROR_PUBSUB_NOT_LOGIN);
		}

		if (nodeName == null) {
			throw new XMPPException(CdtConstants.ERROR_ALL_ILLEGALARGUMENT);
		}
		Node node = mgr.getNode(nodeName);
		itemEvent.unsubscribe(node);
	}

	private class ItemEventCoordinator implements
			ItemEventListener<Item> {
		/**
		 * Nodes this coordinator listens to. Membership blocks a second subscribe to the same node
		 * and decides whether unsubscribe removes the listener.
		 */
		private Set<Node> nodeSet = new HashSet<Node>();
		private CdtPubSub pubsub;

		public ItemEventCoordinator(CdtPubSub pubsub) {
			this.pubsub = pubsub;
		}

		private String getJID() {
			XMPPConnection connection = CdtMisc.getConnection();
			// Subscriptions are made for the user the connection is logged in as.
			return connection.getUser();
		}

		@Override
		public void handlePublishedItems(
				ItemPublishEvent<Item> items) {
			// Items arriving while no listener is set are dropped. Otherwise each item is passed
			// on with the node id, its payload's XML (or an empty string when it has no payload),
			// and null as the reserved argument.
			if (pubsub.pubsubListener != null) {
				for (Item i : items.getItems()) {
					if (i instanceof PayloadItem) {
						PayloadItem pItem = (PayloadItem) i;
						pubsub.pubsubListener.processItem(items.getNodeId(),
								((SimplePayload) pItem.getPayload()).toXML(),
								null);
					} else {
						pubsub.pubsubListener.processItem(items.getNodeId(),
								"", null);
					}
				}
			}
		}

		public void subscribe(Node node) throws XMPPException {
			if (nodeSet.contains(node)) {
				throw new XMPPException(CdtConstants.ERROR_PUBSUB_NODE_ALREADY_SUBSCRIBED);
			}
			// The listener and the set entry are added before the server call, and the catch below
			// undoes both if that call fails.
			node.addItemEventListener(this);
			nodeSet.add(node);// 标识已订阅过节点
			try {
				node.subscribe(getJID());// 订阅节点
			} catch (XMPPException e) {
				// A refused subscription leaves the node unsubscribed, so it can be tried again.
				nodeSet.remove(node);
				node.removeItemEventListener(this);
				throw e;
			}
		}

		public void unsubscribe(Node node) throws XMPPException {
			if (nodeSet.remove(node)) {
				node.removeItemEventListener(this);
			}

			// Every subscription that the server lists for this account on the node is removed,
			// those of its other logins too, and this happens even if the node was never in nodeSet.
			List<Subscription> subList = node
					.getSubscriptions();
			for (Subscription subscription : subList) {
				node.unsubscribe(subscription.getJid());
			}

		}

	}
}
