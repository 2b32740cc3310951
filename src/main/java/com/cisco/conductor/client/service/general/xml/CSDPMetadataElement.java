package com.cisco.conductor.client.service.general.xml;

/**
 * <p>
 * 
 *A CSDPMetadataElement is a specific element for metadata with specific namespaces.
 *
 */
public interface CSDPMetadataElement extends CSDPElement {

}
