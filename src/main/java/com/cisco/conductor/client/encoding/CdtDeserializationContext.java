/*
 * Turns a CSDP XML stream into a tree of CdtMessageElement objects by acting as its own SAX
 * handler. A stack of CSDPHandler objects mirrors the open elements: on each start tag the top
 * handler picks the child's handler, which by default builds an element and calls pushNewElement
 * to link it under the current one. On each end tag the child's handler is popped and its parent's
 * handler is told. Text goes to whichever element is current. Call parse once, then read the
 * result with getRemoteservice.
 */
package com.cisco.conductor.client.encoding;

import com.cisco.conductor.client.message.CSDPHandler;
import com.cisco.conductor.client.message.CSDPRemoteService;
import com.cisco.conductor.client.message.CdtMessageElement;
import com.cisco.conductor.client.message.RemoteserviceBuilder;
import com.cisco.conductor.client.message.RemoteserviceHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a CSDP message: each element's SAX events go to the handler its parent's handler chose,
 * starting with a RemoteserviceBuilder for the remoteservice element.
 */
public class CdtDeserializationContext extends DefaultHandler {
    private InputSource inputSource;
    private MessageContext msgContext;
    private RemoteserviceBuilder builder;
    /**
     * Handlers of the open elements, with the top at the head. The RemoteserviceHandler pushed by
     * the constructor stays at the bottom, so peek still finds a parent handler at the root's end
     * tag.
     */
    private LinkedList<CSDPHandler> handlers = new LinkedList<CSDPHandler>();
    /**
     * Kept for the whole document: nothing removes a mapping at the end of its scope, and a
     * redeclared prefix overwrites the earlier URI.
     */
    private Map<String, String> nsMappings = new HashMap<String, String>();
    private CdtMessageElement curElement = null;
    /**
     * Attributes of the start tag being handled, copied into the element by pushNewElement.
     */
    private Attributes curAttributes = null;

    public CdtDeserializationContext(InputSource is, MessageContext ctx, String messageType) {
        inputSource = is;
        msgContext = ctx;
        builder = new RemoteserviceBuilder(messageType, null);
        handlers.push(new RemoteserviceHandler(builder));
    }

    public void parse() throws AxisFault {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness fills uri and localName and makes the parser report prefix
            // declarations to startPrefixMapping.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(inputSource, this);
        } catch (Exception e) {
            // Any parser, I/O or handler failure becomes an AxisFault that carries only the
            // exception's text.
            throw new AxisFault("CSDP message parse error: " + e);
        }
    }

    public CSDPRemoteService getRemoteservice() {
        // Reads the builder's result, which is filled only once parse has run.
        return builder.getRemoteservice();
    }

    public MessageContext getMessageContext() {
        return msgContext;
    }

    /** Prefix mappings declared so far. */
    public Map<String, String> getCurrentNSMappings() {
        // Returns a copy, so mappings declared later don't change what the caller holds.
        return new HashMap<String, String>(nsMappings);
    }

    /**
     * Makes elem the current element, the child of the one before; it stands for the start tag
     * being read and takes its attributes.
     */
    public void pushNewElement(CdtMessageElement elem) {
        if (curElement != null) {
            elem.setParentElement(curElement);
        }
        elem.setAttributes(curAttributes);
        curElement = elem;
    }

    public void startPrefixMapping(String prefix, String uri) {
        nsMappings.put(prefix, uri);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws org.xml.sax.SAXException {
        // The prefix is the part of qName before the first colon: "csdp:metadata" gives "csdp",
        // while "metadata" or ":x" gives "".
        String prefix = qName.indexOf(':') > 0 ? qName.substring(0, qName.indexOf(':')) : "";
        CSDPHandler next = handlers.peek().onStartChild(uri, localName, prefix, attributes, this);
        if (next == null) {
            next = new CSDPHandler();
        }
        // Pushed so that this element's children ask this handler for their own.
        handlers.push(next);
        // Set before the handler's startElement, because pushNewElement, called from there, copies
        // these attributes.
        curAttributes = attributes;
        next.startElement(uri, localName, prefix, attributes, this);
    }

    public void endElement(String uri, String localName, String qName)
            throws org.xml.sax.SAXException {
        // The closing element's handler comes off first; then its parent's handler, now on top,
        // hears that a child ended.
        handlers.pop().endElement(uri, localName, this);
        handlers.peek().onEndChild(uri, localName, this);
        // Steps back to the parent, so text and children that follow attach there.
        if (curElement != null) {
            curElement = curElement.getParentElement();
        }
    }

    public void characters(char[] ch, int start, int length) {
        // Text before the first element has no target and is dropped. Otherwise every chunk,
        // including whitespace between children, is appended in order.
        if (curElement != null) {
            curElement.addValue(new String(ch, start, length));
        }
    }
}
