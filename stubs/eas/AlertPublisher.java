// Stands in for the emergency-alert source: creates the alert node on the XMPP server and publishes CAP alerts to it.
package eas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.SyncPacketSend;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.SubscriptionsExtension;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;
import org.jivesoftware.smackx.pubsub.provider.SubscriptionProvider;
import org.jivesoftware.smackx.pubsub.provider.SubscriptionsProvider;

/**
 * Logs in as an owner of the pubsub service (a server admin), creates the leaf node if it is
 * missing and publishes CAP 1.2 alerts to it as items with an {@code <alert>} payload.
 * <p>
 * Alone: {@code java eas.AlertPublisher host port domain user password service node eventCode
 * description [mimeType uri [minutesToExpiry]]}, e.g. {@code 127.0.0.1 15222 cdt.test alice secret
 * pubsub.eas.test eas RWT "This is a test" audio/mpeg http://127.0.0.1:8089/eas.mp3 5}.
 * The text goes out as is: Smack 3.2.1 unescapes payload entities, so it must hold no {@code &} or {@code <}.
 */
public class AlertPublisher {
	public static final String CAP_NS = "urn:oasis:names:tc:emergency:cap:1.2";

	private final XMPPConnection connection;
	private final String service;
	private final LeafNode node;
	private int published;

	public AlertPublisher(String host, int port, String domain, String user, String password, String service, String nodeId)
			throws XMPPException {
		this.service = service;
		connection = new XMPPConnection(new ConnectionConfiguration(host, port, domain));
		connection.connect();
		connection.login(user, password, "alert-publisher");
		PubSubManager manager = new PubSubManager(connection, service);
		LeafNode leaf;
		try {
			leaf = (LeafNode) manager.getNode(nodeId);
		} catch (XMPPException e) {
			leaf = manager.createNode(nodeId);
		}
		node = leaf;
		// the owner's view of the subscriptions (Smack 3.2.1 parses only the subscriber's own)
		String owner = PubSubNamespace.OWNER.getXmlns();
		ProviderManager.getInstance().addExtensionProvider("subscriptions", owner, new SubscriptionsProvider());
		ProviderManager.getInstance().addExtensionProvider("subscription", owner, new SubscriptionProvider());
	}

	/**
	 * A CAP alert: eventCode EAN, EAT, EOM or any other code (an EAS alert); the resource
	 * (mimeType "audio/..." for an EAS alert's sound, "video/..." for an EAN video) and expires may be null.
	 */
	public static String alert(String identifier, String eventCode, String description, String mimeType, String uri, Date expires) {
		StringBuilder xml = new StringBuilder("<alert xmlns='" + CAP_NS + "'>");
		xml.append("<identifier>").append(identifier).append("</identifier><sender>eas-publisher</sender>");
		xml.append("<sent>").append(capDate(new Date())).append("</sent>");
		xml.append("<status>Actual</status><msgType>Alert</msgType><scope>Public</scope>");
		xml.append("<info><language>en-US</language><category>Safety</category><event>").append(eventCode).append("</event>");
		xml.append("<urgency>Immediate</urgency><severity>Severe</severity><certainty>Observed</certainty>");
		xml.append("<eventCode><valueName>SAME</valueName><value>").append(eventCode).append("</value></eventCode>");
		if (expires != null) xml.append("<expires>").append(capDate(expires)).append("</expires>");
		xml.append("<senderName>Alert Publisher</senderName><headline>").append(eventCode).append("</headline>");
		xml.append("<description>").append(description).append("</description>");
		if (uri != null) {
			xml.append("<resource><resourceDesc>").append(eventCode).append("</resourceDesc><mimeType>").append(mimeType)
					.append("</mimeType><uri>").append(uri).append("</uri></resource>");
		}
		xml.append("<area><areaDesc>All</areaDesc></area></info></alert>");
		return xml.toString();
	}

	/** CAP's date form, yyyy-MM-ddTHH:mm:ss-00:00 in UTC */
	private static String capDate(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'-00:00'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	/** Publishes one alert (as alert() makes it) to the node's subscribers */
	public void publish(String alert) throws XMPPException {
		node.send(new PayloadItem<SimplePayload>("alert-" + System.currentTimeMillis() + "-" + (++published),
				new SimplePayload("alert", CAP_NS, alert)));
	}

	/** The JIDs now subscribed to the node */
	public List<String> subscribers() throws XMPPException {
		PubSub query = new PubSub();
		query.setTo(service);
		query.setType(IQ.Type.GET);
		query.setPubSubNamespace(PubSubNamespace.OWNER);
		query.addExtension(new NodeExtension(PubSubElementType.SUBSCRIPTIONS, node.getId()));
		PubSub reply = (PubSub) SyncPacketSend.getReply(connection, query);
		List<String> jids = new ArrayList<String>();
		SubscriptionsExtension subscriptions = (SubscriptionsExtension) reply.getExtension(PubSubElementType.SUBSCRIPTIONS);
		if (subscriptions != null) {
			for (Subscription s : subscriptions.getSubscriptions()) {
				if (s.getState() == Subscription.State.subscribed) jids.add(s.getJid());
			}
		}
		return jids;
	}

	public void close() {
		connection.disconnect();
	}

	public static void main(String[] args) throws Exception {
		AlertPublisher publisher = new AlertPublisher(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4], args[5], args[6]);
		Date expires = args.length > 11 ? new Date(System.currentTimeMillis() + Long.parseLong(args[11]) * 60000) : null;
		publisher.publish(alert("alert-" + System.currentTimeMillis(), args[7], args[8], args.length > 10 ? args[9] : null,
				args.length > 10 ? args[10] : null, expires));
		System.out.println("Published " + args[7] + " to " + args[6] + " on " + args[5]);
		publisher.close();
	}
}
