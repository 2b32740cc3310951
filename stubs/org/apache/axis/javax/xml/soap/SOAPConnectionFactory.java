// Stands in for the forked Axis's repackaged javax.xml.soap.SOAPConnectionFactory.
package org.apache.axis.javax.xml.soap;

public abstract class SOAPConnectionFactory {
    public abstract SOAPConnection createConnection() throws SOAPException;
}
