package com.cisco.conductor.client.message;

import com.cisco.conductor.client.encoding.CdtDeserializationContext;

import org.apache.axis.AxisFault;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles one element's SAX events for the CdtDeserializationContext. By default it builds a
 * CdtMessageElement for the element and lets every child get a default handler of its own.
 */
public class CSDPHandler {
    public CdtMessageElement myElement = null;

    public CSDPHandler() {
    }

    public void startElement(String namespace, String localName,
                             String prefix, Attributes attributes,
                             CdtDeserializationContext context)
            throws SAXException {
        // A subclass may set myElement before this runs; that element is then used as is.
        if (myElement == null) {
            try {
                myElement = new CdtMessageElement(namespace, localName, prefix, attributes, context);
            } catch (AxisFault e) {
                throw new SAXException(e);
            }
        }
        // Every start pushes an element, which keeps curElement in step with the context's
        // endElement.
        context.pushNewElement(myElement);
    }

    /** Null lets the context give the child a default handler. */
    public CSDPHandler onStartChild(String namespace, String localName,
                                    String prefix, Attributes attributes,
                                    CdtDeserializationContext context)
            throws SAXException {
        return null;
    }

    /**
     * Hooks for subclasses; the default does nothing.
     */
    public void onEndChild(String namespace, String localName,
                           CdtDeserializationContext context)
            throws SAXException {
    }

    public void endElement(String namespace, String localName,
                           CdtDeserializationContext context)
            throws SAXException {
    }
}
