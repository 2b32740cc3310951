package org.apache.axis.transport.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.conductor.client.message.CSDPRemoteService;
import com.cisco.conductor.client.message.CdtMessageElement;
import com.cisco.conductor.client.service.CSDPException;
import com.cisco.conductor.client.service.CSDPServiceStatus;
import com.cisco.thirdwave.conductor.clientSDK.ProsodyServer;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;
import com.cisco.thirdwave.conductor.clientSDK.rawIq.CdtRawIQPacket;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SOAP over XMPP: XMPPSender calls stubs/remoteservice (its own process) through prosody. */
public class XMPPSenderTest {
    private static final String REQUEST = "<remoteservice xmlns='http://www.cisco.com/conductor/service'"
            + " method='%s' vsns='guide.test'><metadata xmlns='http://www.cisco.com/conductor/data'"
            + " action='list'><channel id='7'>News &amp; Weather</channel></metadata></remoteservice>";
    private static final XMPPSender SENDER = new XMPPSender();
    private static Process service;
    private static String serviceJid;

    @BeforeClass
    public static void start() throws Exception {
        ProsodyServer.start();
        ProsodyServer.addUser("csdp", ProsodyServer.PASSWORD);
        service = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "remoteservice.RemoteService",
                ProsodyServer.HOST, "" + ProsodyServer.PORT, ProsodyServer.DOMAIN, "csdp",
                ProsodyServer.PASSWORD, "getChannels")
                .redirectError(new File(System.getProperty("basedir", "."), "target/prosody/remoteservice.out")).start();
        String ready = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
        serviceJid = ready.substring("ready ".length());
        new CdtMisc().login(ProsodyServer.DOMAIN, ProsodyServer.HOST, ProsodyServer.PORT, "bob",
                ProsodyServer.PASSWORD, "sender");
    }

    @AfterClass
    public static void stop() throws Exception {
        new CdtMisc().logout();
        service.destroy();
    }

    private static MessageContext invoke(String jid, String method) throws AxisFault {
        MessageContext mc = new MessageContext();
        mc.setTargetXMPPServiceAddress(jid);
        mc.setRequestMessage(new Message(String.format(REQUEST, method)));
        SENDER.invoke(mc);
        return mc;
    }

    @Test
    public void invokeGetsTheServiceReplyAsStatusAndMetadata() throws Exception {
        MessageContext mc = invoke(serviceJid, "getChannels");
        CSDPRemoteService reply = mc.getResponseMessage().getCSDPRemotService();

        CSDPServiceStatus status = mc.getServiceInfo();
        assertEquals("ok", status.getServiceStatus());
        assertEquals("list", status.getAction());
        assertEquals("guide.test", status.getVSNS());
        assertTrue(reply.getMetadata().getAttributeValue("sessionid").startsWith("session"));
        CdtMessageElement channel = reply.getMetadata().getChildren().get(0);
        assertEquals("News & Weather", channel.getValue());
        assertEquals("7", channel.getAttributeValue("id"));
    }

    @Test
    public void unknownMethodGivesTheServersError() throws Exception {
        try {
            invoke(serviceJid, "getRecordings");
            fail();
        } catch (CSDPException e) {
            assertEquals(501, e.errorCode);
            assertEquals("feature-not-implemented", e.errorDetail);
        }
    }

    @Test
    public void noTargetGivesTheParameterError() throws Exception {
        try {
            invoke(null, "getChannels");
            fail();
        } catch (CSDPException e) {
            assertEquals(1, e.errorCode);
        }
    }

    @Test
    public void callsAtTheSameTimeSendTheirOwnPacketIds() throws Exception {
        // two calls through the one sender to a peer that keeps the ids and answers neither
        XMPPConnection silent = ProsodyServer.connect("alice", "ids");
        Set<String> ids = Collections.synchronizedSet(new HashSet<String>());
        silent.addPacketListener(packet -> ids.add(packet.getPacketID()), new PacketTypeFilter(CdtRawIQPacket.class));
        int replyTimeout = SmackConfiguration.getPacketReplyTimeout();
        SmackConfiguration.setPacketReplyTimeout(3000);
        Thread other = new Thread(() -> {
            try {
                invoke(silent.getUser(), "getChannels");
            } catch (AxisFault e) {
            }
        });
        other.start();
        try {
            invoke(silent.getUser(), "getChannels");
        } catch (CSDPException e) {
        } finally {
            other.join();
            SmackConfiguration.setPacketReplyTimeout(replyTimeout);
            silent.disconnect();
        }
        assertEquals(2, ids.size());
    }

    @Test
    public void noReplyGivesTheTimeOut() throws Exception {
        // alice's Smack, in this JVM, takes the request with the provider the call registers and
        // nothing answers it.
        XMPPConnection silent = ProsodyServer.connect("alice", "silent");
        // a short wait for this call only; the others keep the one the login set
        int replyTimeout = SmackConfiguration.getPacketReplyTimeout();
        SmackConfiguration.setPacketReplyTimeout(3000);
        try {
            invoke(silent.getUser(), "getChannels");
            fail();
        } catch (CSDPException e) {
            assertEquals(504, e.errorCode);
        } finally {
            SmackConfiguration.setPacketReplyTimeout(replyTimeout);
            silent.disconnect();
        }
    }
}
