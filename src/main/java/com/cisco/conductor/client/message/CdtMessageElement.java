/*
 * Holds one parsed or built XML element as a mutable tree node: name, namespace, its own copy of
 * the attributes, accumulated text and an ordered list of children. Parsing fills it through
 * setAttributes, addValue and setParentElement, and output writes it back out recursively.
 */
package com.cisco.conductor.client.message;

import com.cisco.conductor.client.encoding.CdtDeserializationContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis.AxisFault;
import org.apache.axis.encoding.SerializationContext;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An element of a CSDP message: its name, attributes, text and child elements.
 */
public class CdtMessageElement {
    private String namespaceURI;
    private String name;
    private String prefix;
    /**
     * Owns its copy, because SAX attribute objects are only valid during the callback;
     * setAttributes replaces the contents rather than sharing the object.
     */
    private AttributesImpl attributes = new AttributesImpl();
    /**
     * Text pieces appended in arrival order; getValue joins them.
     */
    private StringBuilder value = new StringBuilder();
    private CdtMessageElement parent = null;
    private List<CdtMessageElement> children = new ArrayList<CdtMessageElement>();

    /**
     * Leaves prefix null and attributes empty, for subclasses that build elements in code.
     */
    protected CdtMessageElement(String namespace, String localName) {
        namespaceURI = namespace;
        name = localName;
    }

    public CdtMessageElement(String namespace, String localName, String prefix,
                             Attributes attributes, CdtDeserializationContext context)
            throws AxisFault {
        this(namespace, localName);
        this.prefix = prefix;
        setAttributes(attributes);
    }

    /** No element here refers to another (href), so none needs a fix-up deserializer. */
    public Object getFixupDeserializer() {
        return null;
    }

    public void setNamespaceURI(String namespace) {
        namespaceURI = namespace;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getAttributeValue(String qName) {
        // Null when no attribute has that qualified name.
        return attributes.getValue(qName);
    }

    public void setAttributes(Attributes attrs) {
        attributes.setAttributes(attrs);
    }

    public String getValue() {
        return value.toString();
    }

    public void addValue(String text) {
        value.append(text);
    }

    public List<CdtMessageElement> getChildren() {
        // The live list, not a copy.
        return children;
    }

    public CdtMessageElement getParentElement() {
        return parent;
    }

    public void setParentElement(CdtMessageElement parent) {
        this.parent = parent;
        // Linking also appends this element to the parent's children, so calling this twice with
        // the same parent lists it twice.
        parent.children.add(this);
    }

    /** Writes the element, its text and its children. */
    public void output(SerializationContext context) throws Exception {
        context.startElement(namespaceURI, name, attributes);
        // All of the element's text is written before any child, so text interleaved with children
        // comes back out text-first.
        context.writeSafeString(value.toString());
        for (CdtMessageElement child : children) {
            child.output(context);
        }
        context.endElement();
    }
}
