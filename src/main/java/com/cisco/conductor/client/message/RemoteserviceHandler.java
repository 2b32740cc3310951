/*
 * Hands every child element to the wrapped handler, whatever its name, so parsing continues in
 * that handler; a null handler passed to the constructor means null is returned.
 */
package com.cisco.conductor.client.message;

import com.cisco.conductor.client.encoding.CdtDeserializationContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RemoteserviceHandler extends CSDPHandler {

	CSDPHandler realHandler;

	public RemoteserviceHandler(CSDPHandler realHandler) {
		super();
	      this.realHandler = realHandler;
	}


	public CSDPHandler onStartChild(String namespace,
			String localName,
			String prefix,
            Attributes attributes,
            CdtDeserializationContext context)
		throws SAXException {
		return realHandler;
	}
}
