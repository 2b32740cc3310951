/*
 * Declares the SOAP operations a CSDP element offers: building qualified names, and adding or
 * getting a body and a header. Every method may throw SOAPException.
 */
package com.cisco.conductor.client.service.general.xml;

import org.apache.axis.javax.xml.soap.Name;
import org.apache.axis.javax.xml.soap.SOAPBody;
import org.apache.axis.javax.xml.soap.SOAPException;
import org.apache.axis.javax.xml.soap.SOAPHeader;

/**
 * Provides basic metadata options for the remote service side.
 *
 */
public interface CSDPRemoteService extends CSDPElement {

    Name createName(String localName) throws SOAPException;
    
    /**
     * The three-argument form puts the local name in a namespace URI with the given prefix; the
     * one-argument form gives only a local name.
     */
    Name createName(String localName, String prefix, String uri)
            throws SOAPException;

    SOAPBody addBody() throws SOAPException;

    SOAPHeader addHeader() throws SOAPException;
    
    SOAPBody getBody() throws SOAPException;
    
    SOAPHeader getHeader() throws SOAPException;
}
