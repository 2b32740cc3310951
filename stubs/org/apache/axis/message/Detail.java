// Stands in for the forked Axis engine's fault Detail element.
package org.apache.axis.message;

public class Detail extends MessageElement implements org.apache.axis.javax.xml.soap.Detail {
    public Detail() {
        super("", "detail");
    }
}
