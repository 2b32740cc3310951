/*
 * Rebuilds the IQ child element named topTag as XML text while Smack pulls events. The top
 * element's namespace and attributes go into one attribute string. Nested start tags, escaped text
 * and end tags are written back into a buffer. When the top element closes, a CdtRawIQPacket is
 * returned that wraps the inner text in that element again.
 */
package com.cisco.thirdwave.conductor.clientSDK.rawIq;

import com.cisco.thirdwave.conductor.clientSDK.CdtLog;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class CdtRawIqProvider implements IQProvider {
	private static final String tag = "CdtRawIqProvider::";
	private String topTag = null;
	
	/**
	 * A null or blank tag leaves topTag null, and parseIQ then returns null.
	 */
	public CdtRawIqProvider(String tag) {
		super();
		if (tag != null && tag.trim().length() > 0){
			topTag = tag;
		}
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CdtLog.d(tag + "parseIQ() ", "enter parseIQ !");
		if (null == topTag || 0 == topTag.length()) {
			CdtLog.d(tag + "parseIQ()", "top element tag is is not set,return null IQ packet!");
			return null;
		}

		StringBuffer sb = new StringBuffer();
		//add namespce from top element
		String smackns = parser.getNamespace();
        String smackattr = "";
        // Example: namespace "urn:a" with attribute v="1" gives "xmlns= 'urn:a' v = '1'  ".
        if (smackns != null && smackns.length() > 0){
        	smackattr = "xmlns= '"+StringUtils.escapeForXML(smackns)+"' ";	
        }
        int attrCount = parser.getAttributeCount();
        for(int i=0; i<attrCount; i++) {
        	smackattr += parser.getAttributeName(i)+" = '" + StringUtils.escapeForXML(parser.getAttributeValue(i))+"'  ";
        }
        
		String errorXML = null;
		while (true) {
			int eventType = parser.next();
			switch (eventType) {
			case XmlPullParser.START_TAG:{
				String tag = parser.getName();
				sb.append("<"+tag);
				//add xmlns attr if packet is metadata
				String attr_ns = parser.getNamespace();
                if (attr_ns != null && attr_ns.length() > 0){
                	// Only nested elements named metadata keep their namespace; any other nested
                	// element is written without an xmlns.
                	if ( tag.equals("metadata") ) {
                		sb.append("  xmlns= '"+StringUtils.escapeForXML(attr_ns)+"' ");
                	}
                }
                
				String attr = "";
                int attrCounts = parser.getAttributeCount();
                for(int i=0; i<attrCounts; i++) {
                	attr += " "+parser.getAttributeName(i)+" = '" + StringUtils.escapeForXML(parser.getAttributeValue(i))+"'  ";
                }
                
                sb.append(attr);
				sb.append('>');
				break;
			}
			case XmlPullParser.END_TAG:
				// Parsing stops where the top element closes; Smack itself parses a following
				// <error> sibling into the IQ's error.
				if (  topTag.equals(parser.getName())  ){
					return new CdtRawIQPacket(sb.toString().trim(), topTag, smackns, smackattr, null, errorXML);
				}else{
					sb.append("</"+parser.getName()+">");
				}
				break;
			case XmlPullParser.TEXT:
				// getText returns unescaped characters, so they are escaped again to keep the
				// rebuilt XML well formed.
				sb.append(StringUtils.escapeForXML(parser.getText()));
				break;
			default:
				break;
			}
		}
		
	}

}
