// Stands in for the forked Axis's repackaged javax.xml.soap.SOAPBody.
package org.apache.axis.javax.xml.soap;

public interface SOAPBody extends SOAPElement {
}
