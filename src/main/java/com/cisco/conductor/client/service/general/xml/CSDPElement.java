package com.cisco.conductor.client.service.general.xml;

import org.apache.axis.javax.xml.soap.Node;
import org.w3c.dom.Element;

/**
 * Base element type of the CSDP XML model, combining a SOAP node with a
 * DOM element.
 */
public interface CSDPElement extends Node,Element {

}
