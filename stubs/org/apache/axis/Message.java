// Stands in for the forked Axis engine's Message: XML text or a built remote service.
package org.apache.axis;

import com.cisco.conductor.client.encoding.CdtDeserializationContext;
import com.cisco.conductor.client.message.CSDPRemoteService;

import java.io.StringReader;

import org.xml.sax.InputSource;

public class Message {
    private Object contents;
    private String messageType;
    private MessageContext msgContext;

    /** Takes the message as XML text, or as a CSDPRemoteService. */
    public Message(Object initialContents) {
        contents = initialContents;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    void setMessageContext(MessageContext msgContext) {
        this.msgContext = msgContext;
    }

    /** Parses XML text (once) into the remote service, filling the message context's service info. */
    public CSDPRemoteService getCSDPRemotService() throws AxisFault {
        if (contents instanceof String) {
            CdtDeserializationContext dser = new CdtDeserializationContext(
                    new InputSource(new StringReader((String) contents)), msgContext, messageType);
            dser.parse();
            contents = dser.getRemoteservice();
        }
        return (CSDPRemoteService) contents;
    }
}
