// Stands in for a CSDP remote service on the XMPP server: answers remoteservice IQs with status and metadata.
package remoteservice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Runs in its own process (Smack's IQ providers are global to a JVM):
 * args host port domain user password method[,method...]. It logs in, prints "ready <jid>", and
 * serves until its standard input closes. A call to an offered method is answered with the
 * request's method and vsns, and a metadata element (status "ok", the request's action, its
 * session id or a new one) holding the request's metadata content; any other method gets an
 * XMPP feature-not-implemented error.
 */
public class RemoteService {
    static final String SERVICE_NS = "http://www.cisco.com/conductor/service";
    static final String DATA_NS = "http://www.cisco.com/conductor/data";
    static int sessions = 0;

    /** A remoteservice request: its attributes, its metadata's attributes and content. */
    static class Request extends IQ {
        String method, vsns, sessionid, action, content = "";

        public String getChildElementXML() {
            return null;
        }
    }

    static class Reply extends IQ {
        String xml;

        public String getChildElementXML() {
            return xml;
        }
    }

    static class RequestProvider implements IQProvider {
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            Request req = new Request();
            req.method = parser.getAttributeValue("", "method");
            req.vsns = parser.getAttributeValue("", "vsns");
            StringBuilder content = null;
            int depth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "metadata".equals(parser.getName())
                        && content == null) {
                    req.sessionid = parser.getAttributeValue("", "sessionid");
                    req.action = parser.getAttributeValue("", "action");
                    content = new StringBuilder();
                    int mdDepth = parser.getDepth();
                    while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > mdDepth) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            content.append("<").append(parser.getName());
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                content.append(" ").append(parser.getAttributeName(i)).append("=\"")
                                        .append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append("\"");
                            }
                            content.append(">");
                        } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                            content.append("</").append(parser.getName()).append(">");
                        } else if (parser.getEventType() == XmlPullParser.TEXT) {
                            content.append(StringUtils.escapeForXML(parser.getText()));
                        }
                    }
                    req.content = content.toString();
                }
            }
            return req;
        }
    }

    public static void main(String[] args) throws Exception {
        final List<String> methods = Arrays.asList(args[5].split(","));
        ConnectionConfiguration cc = new ConnectionConfiguration(args[0], Integer.parseInt(args[1]), args[2]);
        cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        final XMPPConnection connection = new XMPPConnection(cc);
        ProviderManager.getInstance().addIQProvider("remoteservice", SERVICE_NS, new RequestProvider());
        connection.connect();
        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                Request req = (Request) packet;
                Reply reply = new Reply();
                reply.setPacketID(req.getPacketID());
                reply.setTo(req.getFrom());
                if (req.method == null) {
                    reply.setType(IQ.Type.ERROR);
                    reply.setError(new XMPPError(XMPPError.Condition.bad_request, "no method"));
                } else if (!methods.contains(req.method)) {
                    reply.setType(IQ.Type.ERROR);
                    reply.setError(new XMPPError(XMPPError.Condition.feature_not_implemented,
                            "unknown method: " + req.method));
                } else {
                    String session = req.sessionid != null ? req.sessionid : "session" + (++sessions);
                    reply.setType(IQ.Type.RESULT);
                    reply.xml = "<remoteservice xmlns=\"" + SERVICE_NS + "\" method=\"" + StringUtils.escapeForXML(req.method)
                            + "\"" + (req.vsns == null ? "" : " vsns=\"" + StringUtils.escapeForXML(req.vsns) + "\"")
                            + "><metadata xmlns=\"" + DATA_NS + "\" sessionid=\"" + StringUtils.escapeForXML(session)
                            + "\" status=\"ok\"" + (req.action == null ? "" : " action=\"" + StringUtils.escapeForXML(req.action) + "\"")
                            + ">" + req.content + "</metadata></remoteservice>";
                }
                connection.sendPacket(reply);
            }
        }, new PacketTypeFilter(Request.class));
        connection.login(args[3], args[4], "service");
        System.out.println("ready " + connection.getUser());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null) {
        }
        connection.disconnect();
    }
}
