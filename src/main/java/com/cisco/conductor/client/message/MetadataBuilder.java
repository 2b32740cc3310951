/*
 * Handles the metadata element of a remote service. It builds the element as the default handler
 * does, hands it to the service, and copies the element's action, status, addon, trace and
 * originator attributes into the message context's service status.
 */
package com.cisco.conductor.client.message;

import com.cisco.conductor.client.encoding.CdtDeserializationContext;
import com.cisco.conductor.client.service.CSDPServiceStatus;
import com.cisco.conductor.client.service.Constants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds the metadata body of a remote service and takes its attributes into the service status.
 */
public class MetadataBuilder extends CSDPHandler {
    private CSDPRemoteService remoteservice;

    public MetadataBuilder(CSDPRemoteService remoteser) {
        remoteservice = remoteser;
    }

    public void startElement(String namespace, String localName,
                             String prefix, Attributes attributes,
                             CdtDeserializationContext context)
            throws SAXException {
        super.startElement(namespace, localName, prefix, attributes, context);
        // Comes after super, because that call is what creates myElement.
        remoteservice.setMetadata(myElement);

        // Without a message context only the tree is built. A missing attribute sets its status
        // field to null.
        if (context.getMessageContext() != null) {
            CSDPServiceStatus serInfo = context.getMessageContext().getServiceInfo();
            serInfo.setAction(attributes.getValue(Constants.ATTRI_ACTION));
            serInfo.setServiceStatus(attributes.getValue(Constants.ATTRI_STATUS));
            serInfo.setAddon(attributes.getValue(Constants.ATTRI_ADDON));
            serInfo.setTrace(attributes.getValue(Constants.ATTRI_TRACE));
            serInfo.setOriginator(attributes.getValue(Constants.ATTRI_ORIG));
        }
    }
}
