// Stands in for the forked Axis's repackaged javax.xml.soap.Detail.
package org.apache.axis.javax.xml.soap;

public interface Detail extends SOAPElement {
}
