// Stands in for the forked Axis's repackaged javax.xml.soap.SOAPFactory.
package org.apache.axis.javax.xml.soap;

/**
 * Unlike SAAJ's SOAPFactory, this stub has no static newInstance() for obtaining a factory.
 */
public abstract class SOAPFactory {
    public abstract SOAPElement createElement(Name name) throws SOAPException;

    public abstract SOAPElement createElement(String localName) throws SOAPException;

    public abstract SOAPElement createElement(String localName, String prefix, String uri)
            throws SOAPException;

    public abstract Detail createDetail() throws SOAPException;

    public abstract Name createName(String localName, String prefix, String uri)
            throws SOAPException;

    public abstract Name createName(String localName) throws SOAPException;
}
