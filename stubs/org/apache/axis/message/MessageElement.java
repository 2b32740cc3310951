// Stands in for the forked Axis engine's MessageElement (a named SOAP element).
package org.apache.axis.message;

import org.apache.axis.javax.xml.soap.Name;
import org.apache.axis.javax.xml.soap.SOAPElement;

/**
 * Only the element's names are kept; Axis's MessageElement also holds attributes, children and
 * text, none of which this stub supports.
 */
public class MessageElement implements SOAPElement {
    protected String namespaceURI;
    protected String localName;
    protected String prefix;

    public MessageElement(String namespace, String localPart) {
        this(localPart, null, namespace);
    }

    public MessageElement(String localPart, String prefix, String namespace) {
        this.namespaceURI = namespace;
        this.localName = localPart;
        this.prefix = prefix;
    }

    public MessageElement(Name eltName) {
        this(eltName.getLocalName(), eltName.getPrefix(), eltName.getURI());
    }
}
