/*
 * Builds SOAP API objects from Axis message classes: elements become MessageElement, names become
 * PrefixedQName, and details become the Axis message Detail. Each call returns a new object, and
 * the factory keeps no state.
 */
package org.apache.axis.soap;

import org.apache.axis.javax.xml.soap.Detail;
import org.apache.axis.javax.xml.soap.Name;
import org.apache.axis.javax.xml.soap.SOAPElement;
import org.apache.axis.javax.xml.soap.SOAPException;
import org.apache.axis.javax.xml.soap.SOAPFactory;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.PrefixedQName;

public class SOAPFactoryImpl extends SOAPFactory {
    public SOAPElement createElement(Name name) throws SOAPException {
        return new MessageElement(name);
    }

    public SOAPElement createElement(String localName) throws SOAPException {
        // Only the local name is given, so the other constructor argument is an empty string.
        return new MessageElement("", localName);
    }

    public SOAPElement createElement(
            String localName,
            String prefix,
            String uri)
            throws SOAPException {
        return new MessageElement(localName, prefix, uri);
    }

    public Detail createDetail() throws SOAPException {
        // Written in full because the imported Detail is the SOAP interface that this method
        // returns.
        return new org.apache.axis.message.Detail();
    }

    public Name createName(String localName,
                           String prefix,
                           String uri)
            throws SOAPException {
        // PrefixedQName takes the URI first and the prefix last, so the parameters are passed in a
        // different order.
        return new PrefixedQName(uri, localName, prefix);
    }

    public Name createName(String localName) throws SOAPException {
        // The URI and the prefix are both empty strings.
        return new PrefixedQName("", localName, "");
    }

}
