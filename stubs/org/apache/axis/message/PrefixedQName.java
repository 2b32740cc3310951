// Stands in for the forked Axis engine's PrefixedQName.
package org.apache.axis.message;

import org.apache.axis.javax.xml.soap.Name;

/**
 * SAAJ's Name also defines getQualifiedName, which neither this stub nor its Name interface
 * offers.
 */
public class PrefixedQName implements Name {
    private final String uri;
    private final String localName;
    private final String prefix;

    public PrefixedQName(String uri, String localName, String prefix) {
        this.uri = uri;
        this.localName = localName;
        this.prefix = prefix;
    }

    public String getLocalName() {
        return localName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getURI() {
        return uri;
    }
}
