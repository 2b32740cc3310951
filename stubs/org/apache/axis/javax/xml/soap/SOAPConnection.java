// Stands in for the forked Axis's repackaged javax.xml.soap.SOAPConnection.
package org.apache.axis.javax.xml.soap;

public abstract class SOAPConnection {
}
