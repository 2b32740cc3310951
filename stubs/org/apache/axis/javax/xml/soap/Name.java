// Stands in for the forked Axis's repackaged javax.xml.soap.Name.
package org.apache.axis.javax.xml.soap;

public interface Name {
    String getLocalName();

    String getPrefix();

    String getURI();
}
