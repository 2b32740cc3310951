// Stands in for the forked Axis's repackaged javax.xml.soap.Node.
package org.apache.axis.javax.xml.soap;

public interface Node extends org.w3c.dom.Node {
}
