/*
 * Feeds reply XML through an Axis Message and checks what getCSDPRemotService accepts: the
 * remoteservice root tag, at most one error and one metadata element, and metadata ahead of any
 * other element. An error before metadata is allowed. Each input is built from the shared
 * fragments RS, MD and ERR.
 */
package com.cisco.conductor.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.junit.Test;

/** The rules RemoteserviceBuilder keeps while it reads a reply. */
public class RemoteserviceBuilderTest {
    private static final String RS = "<remoteservice xmlns='http://www.cisco.com/conductor/service' method='m' vsns='v'>";
    private static final String MD = "<metadata xmlns='http://www.cisco.com/conductor/data' status='ok'/>";
    private static final String ERR = "<error><errcode>7</errcode></error>";

    /**
     * Sets the message as the response of a fresh MessageContext before parsing, while the second
     * test also parses a Message that has no context.
     */
    private static CSDPRemoteService parse(String xml) throws AxisFault {
        Message msg = new Message(xml);
        new MessageContext().setResponseMessage(msg);
        return msg.getCSDPRemotService();
    }

    @Test
    public void acceptsOneErrorAndOneMetadataThenOtherElements() throws Exception {
        CSDPRemoteService rs = parse(RS + ERR + MD + "<extra/></remoteservice>");
        // The error, metadata and extra elements each count as a child, which gives three.
        assertEquals(3, rs.getChildren().size());
        assertEquals("ok", rs.getMetadata().getAttributeValue("status"));
    }

    @Test
    public void readsAServiceWithoutMethodOrVsnsAndWithoutMessageContext() throws Exception {
        assertEquals("ok", parse("<remoteservice xmlns='http://www.cisco.com/conductor/service'>" + MD
                + "</remoteservice>").getMetadata().getAttributeValue("status"));
        assertEquals("ok", new Message(RS + MD + "</remoteservice>").getCSDPRemotService().getMetadata()
                .getAttributeValue("status"));
    }

    @Test
    public void refusesWrongTagSecondErrorSecondMetadataAndElementsBeforeMetadata() {
        String[] bad = {"<service/>", RS + ERR + ERR + "</remoteservice>", RS + MD + MD + "</remoteservice>",
                RS + "<extra/>" + MD + "</remoteservice>"};
        for (String xml : bad) {
            try {
                parse(xml);
                // fail throws AssertionError, which the AxisFault catch does not swallow, so an
                // accepted input ends the test and names that input.
                fail(xml);
            } catch (AxisFault expected) {
            }
        }
    }
}
