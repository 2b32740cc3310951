// Stands in for the forked Axis engine's MessageContext, with its XMPP target and CSDP members.
package org.apache.axis;

import com.cisco.conductor.client.service.CSDPConstants;
import com.cisco.conductor.client.service.CSDPServiceStatus;

public class MessageContext {
    private Message requestMessage;
    private Message responseMessage;
    private CSDPConstants csdpConstants;
    private CSDPServiceStatus serviceInfo = new CSDPServiceStatus();
    private String targetXMPPServiceAddress;
    private String targetXMPPServiceIQSTagNS;
    private String targetXMPPServiceIQSTag;

    public Message getRequestMessage() {
        return requestMessage;
    }

    public void setRequestMessage(Message reqMsg) {
        requestMessage = reqMsg;
        reqMsg.setMessageContext(this);
    }

    public Message getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(Message respMsg) {
        responseMessage = respMsg;
        respMsg.setMessageContext(this);
    }

    public void setCSDPConstants(CSDPConstants csdpConstants) {
        this.csdpConstants = csdpConstants;
    }

    public CSDPServiceStatus getServiceInfo() {
        return serviceInfo;
    }

    /** The JID the XMPP transport sends the request to. */
    public String getTargetXMPPServiceAddress() {
        return targetXMPPServiceAddress;
    }

    public void setTargetXMPPServiceAddress(String jid) {
        targetXMPPServiceAddress = jid;
    }

    /** Namespace and tag of the IQ's child element; null means the transport's defaults. */
    public String getTargetXMPPServiceIQSTagNS() {
        return targetXMPPServiceIQSTagNS;
    }

    public String getTargetXMPPServiceIQSTag() {
        return targetXMPPServiceIQSTag;
    }
}
