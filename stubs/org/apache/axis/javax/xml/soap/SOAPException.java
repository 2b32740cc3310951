// Stands in for the forked Axis's repackaged javax.xml.soap.SOAPException.
package org.apache.axis.javax.xml.soap;

public class SOAPException extends Exception {
}
