// Stands in for the forked Axis engine's SOAPConnectionImpl (created, never called here).
package org.apache.axis.soap;

import org.apache.axis.javax.xml.soap.SOAPConnection;

public class SOAPConnectionImpl extends SOAPConnection {
}
