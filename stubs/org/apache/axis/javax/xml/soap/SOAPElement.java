// Stands in for the forked Axis's repackaged javax.xml.soap.SOAPElement.
package org.apache.axis.javax.xml.soap;

public interface SOAPElement {
}
