/*
 * SOAP connection factory that returns a new SOAPConnectionImpl on each call and holds no state of
 * its own.
 */
package org.apache.axis.soap;

import org.apache.axis.javax.xml.soap.SOAPConnection;
import org.apache.axis.javax.xml.soap.SOAPConnectionFactory;
import org.apache.axis.javax.xml.soap.SOAPException;

public class SOAPConnectionFactoryImpl extends SOAPConnectionFactory {
    public SOAPConnection createConnection() throws SOAPException {
        return new SOAPConnectionImpl();
    }
}
