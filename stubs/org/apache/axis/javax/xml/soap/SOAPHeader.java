// Stands in for the forked Axis's repackaged javax.xml.soap.SOAPHeader.
package org.apache.axis.javax.xml.soap;

public interface SOAPHeader extends SOAPElement {
}
