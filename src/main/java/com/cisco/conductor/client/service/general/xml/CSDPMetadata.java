package com.cisco.conductor.client.service.general.xml;

import org.apache.axis.javax.xml.soap.Name;
import org.w3c.dom.Document;

/**
 * Metadata container element whose children are CSDPMetadataElement nodes built from a name or a
 * whole document.
 */
public interface CSDPMetadata extends CSDPElement {
    
    /**
     * Add a metadata element with the given name.
     * 
     * @param name
     */
    CSDPMetadataElement addMetadataElement(final Name name) throws CSDPException;

    /**
     * Add the content of a document as a metadata element.
     * 
     * @param document
     */
    CSDPMetadataElement addDocument(final Document document) throws CSDPException;	
}
