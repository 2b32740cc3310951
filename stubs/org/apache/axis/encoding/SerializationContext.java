// Stands in for the forked Axis engine's SerializationContext: writes elements as XML text.
package org.apache.axis.encoding;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.axis.MessageContext;
import org.xml.sax.Attributes;

public class SerializationContext {
    private final Writer writer;
    private final LinkedList<String> names = new LinkedList<String>();
    private final LinkedList<String> namespaces = new LinkedList<String>();
    private final Map<String, String> prefixes = new LinkedHashMap<String, String>();

    /**
     * The message context is ignored in this stub, whereas Axis's SerializationContext reads
     * settings from it, such as whether to send xsi:type attributes.
     */
    public SerializationContext(Writer writer, MessageContext msgContext) {
        this.writer = writer;
    }

    /** Declares the prefix on the next start tag. */
    public void registerPrefixForURI(String prefix, String uri) {
        prefixes.put(prefix, uri);
    }

    /** Writes a start tag; the default namespace is declared wherever it changes. */
    public void startElement(String namespaceURI, String localName, Attributes attributes)
            throws IOException {
        String ns = namespaceURI == null ? "" : namespaceURI;
        writer.write("<" + localName);
        if (!ns.equals(namespaces.isEmpty() ? "" : namespaces.peek())) {
            writer.write(" xmlns=\"" + escape(ns) + "\"");
        }
        for (Map.Entry<String, String> p : prefixes.entrySet()) {
            writer.write(" xmlns:" + p.getKey() + "=\"" + escape(p.getValue()) + "\"");
        }
        prefixes.clear();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            writer.write(" " + attributes.getQName(i) + "=\"" + escape(attributes.getValue(i)) + "\"");
        }
        writer.write(">");
        names.push(localName);
        namespaces.push(ns);
    }

    public void endElement() throws IOException {
        namespaces.pop();
        writer.write("</" + names.pop() + ">");
    }

    public void writeSafeString(String text) throws IOException {
        writer.write(escape(text));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
