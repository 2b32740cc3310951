/*
 * Abstract DOM Document with no members; concrete subclasses must implement the whole Document
 * interface.
 */
package com.cisco.conductor.client.service.general;

import org.w3c.dom.Document;

public abstract class CSDPPart implements Document {
	
}
