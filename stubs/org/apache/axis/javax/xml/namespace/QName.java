// Stands in for the forked Axis's repackaged javax.xml.namespace.QName.
package org.apache.axis.javax.xml.namespace;

/**
 * Only equality, hashing and toString are imitated; the library's QName also has getters for its
 * namespace URI and local part.
 */
public class QName {
    private final String namespaceURI;
    private final String localPart;

    public QName(String namespaceURI, String localPart) {
        this.namespaceURI = namespaceURI == null ? "" : namespaceURI;
        this.localPart = localPart;
    }

    public boolean equals(Object o) {
        if (!(o instanceof QName)) return false;
        QName q = (QName) o;
        return namespaceURI.equals(q.namespaceURI) && localPart.equals(q.localPart);
    }

    public int hashCode() {
        return namespaceURI.hashCode() ^ localPart.hashCode();
    }

    public String toString() {
        return namespaceURI.length() == 0 ? localPart : "{" + namespaceURI + "}" + localPart;
    }
}
