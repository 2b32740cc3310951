package com.cisco.conductor.client.message;

import com.cisco.conductor.client.encoding.CdtDeserializationContext;
import com.cisco.conductor.client.service.CSDPConstants;
import com.cisco.conductor.client.service.CSDPServiceStatus;
import com.cisco.conductor.client.service.Constants;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.javax.xml.namespace.QName;
import org.apache.axis.utils.Messages;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a CSDPRemoteService from the remoteservice element's SAX events; it allows at most one
 * error child and one metadata body, and any other child only after the metadata.
 */
public class RemoteserviceBuilder extends CSDPHandler {
    private CSDPRemoteService remoteservice;
    private CSDPConstants csdpConstants = new CSDPConstants();

    private boolean gotError = false;
    private boolean gotBody = false;

    /**
     * Wraps an existing service object and stamps the message type on it, so the caller's object
     * is the one that gets filled in.
     */
    public RemoteserviceBuilder(CSDPRemoteService remoteser, String messageType) {
        remoteservice = remoteser;
        remoteservice.setMessageType(messageType);
        myElement = remoteservice;
    }

    /**
     * Creates a fresh service from the given constants and makes it the element this handler fills
     * in.
     */
    public RemoteserviceBuilder(String messageType, CSDPConstants csdpConstants) {
        remoteservice = new CSDPRemoteService(false, csdpConstants);
        remoteservice.setMessageType(messageType);
        myElement = remoteservice;
    }

    public CSDPRemoteService getRemoteservice() {
        return remoteservice;
    }

    /**
     * Only a remoteservice element is accepted; any other tag name ends parsing with a
     * SAXException.
     */
    public void startElement(String namespace, String localName,
                             String prefix, Attributes attributes,
                             CdtDeserializationContext context)
            throws SAXException {
                 if (!localName.equals(Constants.ELEM_REMOTESER))
                throw new SAXException(Messages.getMessage("badTag00", localName));

// Stays null unless the namespace is exactly the service URI, so both the message context and the
// service may get null constants.
CSDPConstants csdpConstants = null;
                if(namespace.equals(Constants.URI_CSDP_REMO)){
                    csdpConstants = new CSDPConstants();

                }
                // A parse may have no message context; then no service info is filled in either.
                if (context.getMessageContext() != null) {
                        	    		context.getMessageContext().setCSDPConstants(csdpConstants);
        		}

                     // Set up the namespace mappings
        remoteservice.setPrefix(prefix);
        remoteservice.setNamespaceURI(namespace);
        // Takes the namespace mappings in scope at this element, so prefixes used inside the body
        // can be resolved later.
        remoteservice.setNSMappings(context.getCurrentNSMappings());
                   remoteservice.setCSDPConstants(csdpConstants);

        // Set the "current" element so that any handlers we push will
        // have a pointer to us if they need it.
        context.pushNewElement(remoteservice);

      // Either attribute may be absent; getValue then returns null, which is stored and logged
      // as null.
      String method = attributes.getValue(Constants.ATTRI_METHOD);
      String vsns = attributes.getValue(Constants.ATTRI_VSNS);
        MessageContext msgCxt = context.getMessageContext();

        if (msgCxt != null) {
            CSDPServiceStatus serInfo = msgCxt.getServiceInfo();
            // The method attribute is stored as the session id, not as the method name.
            serInfo.setSessionId(method);
            serInfo.setVSNS(vsns);
        }

        System.out.println("RemoteserviceBuilder startElement() event  method  : " + (method == null ? null : method.trim()));
        System.out.println("RemoteserviceBuilder startElement() event  vsns  : " + (vsns == null ? null : vsns.trim()));
    }

    /**
     * Child order matters: the metadata body must come before any other element, except the error
     * element.
     */
    public CSDPHandler onStartChild(String namespace, String localName,
                                       String prefix, Attributes attributes,
                                       CdtDeserializationContext context)
        throws SAXException
{

        // Is this the error element?
        QName thisQName = new QName(namespace, localName);
        // Compared against the static QNames, so the constants instance set by startElement does
        // not change which names match.
        if (thisQName.equals(csdpConstants.getErrorQName())) {
            // Only one error element is allowed
            if (gotError)
                throw new SAXException(
                                       Messages.getMessage("only1Error00"));
            gotError = true;
            // Null means the error element gets no handler of its own here.
            return null;
        } else if (thisQName.equals(csdpConstants.getMetadataQName())) {
            // There can only be one body!
            if (gotBody)
                throw new SAXException(
                                    Messages.getMessage("only1Body00"));
            gotBody = true;

            // The metadata body is always handled by a MetadataBuilder
            return new MetadataBuilder(remoteservice);
        } else {
            // Other elements may only follow the metadata body
            if (!gotBody)
    	        			throw new SAXException(Messages.getMessage("noCustomElems00"));
    			 try {
    				 CdtMessageElement element = null;
    				// Let the message element supply a deserializer, if any
    				element = new CdtMessageElement(namespace, localName, prefix, attributes, context);
    				// Elements without a fixup deserializer get no handler, so their content is
    				// not built by this class.
    				if(element.getFixupDeserializer() != null)
    					return ((CSDPHandler)element.getFixupDeserializer());
    				else return null;
    			 } catch (AxisFault e) {
    				 // Wrapped because the SAX callback can only throw SAXException.
    				 throw new SAXException(e);
    			 }

        }

    }
    public void onEndChild(String namespace, String localName,
                               CdtDeserializationContext context)
    throws SAXException
   {
   }
  public void endElement(String namespace, String localName,
                         CdtDeserializationContext context)
    throws SAXException
  {
	  // Marks the finished service as clean and recorded before resetting it.
	  remoteservice.setDirty(false);
	  remoteservice.setRecorded(true);
	  remoteservice.reset();
    }


}
