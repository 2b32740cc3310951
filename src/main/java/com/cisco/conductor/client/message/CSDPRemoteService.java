package com.cisco.conductor.client.message;

import com.cisco.conductor.client.service.CSDPConstants;
import com.cisco.conductor.client.service.Constants;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.schema.SchemaVersion;

/**
 * The remoteservice element of a CSDP message, with its metadata body.
 */
public class CSDPRemoteService extends CdtMessageElement {
    private String messageType;
    private CSDPConstants csdpConstants;
    private Map<String, String> nsMappings = new HashMap<String, String>();
    private CdtMessageElement metadata = null;
    private boolean dirty = false;
    private boolean recorded = false;

    /**
     * registerPrefixes maps the schema prefixes (xsi, xsd) for an outgoing service.
     */
    public CSDPRemoteService(boolean registerPrefixes, CSDPConstants csdpConstants) {
        // Always the remoteservice element in the CSDP namespace.
        super(Constants.URI_CSDP_REMO, Constants.ELEM_REMOTESER);
        this.csdpConstants = csdpConstants;
        // Maps xsi and xsd to the 2001 schema URIs, so outgoing messages can use those prefixes.
        if (registerPrefixes) {
            nsMappings.put(Constants.NS_PREFIX_SCHEMA_XSI, SchemaVersion.SCHEMA_2001.getXsiURI());
            nsMappings.put(Constants.NS_PREFIX_SCHEMA_XSD, SchemaVersion.SCHEMA_2001.getXsdURI());
        }
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setCSDPConstants(CSDPConstants csdpConstants) {
        this.csdpConstants = csdpConstants;
    }

    /** Prefix mappings in scope at the element, so prefixes used in values still resolve. */
    public void setNSMappings(Map<String, String> mappings) {
        // Merged in: a prefix already present is overwritten by the new mapping.
        nsMappings.putAll(mappings);
    }

    public CdtMessageElement getMetadata() {
        return metadata;
    }

    public void setMetadata(CdtMessageElement metadata) {
        this.metadata = metadata;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    /** Ends building: the service keeps no parsing state to clear. */
    public void reset() {
    }

    public void output(SerializationContext context) throws Exception {
        // Prefixes are registered before the element is written so its start tag can use them.
        for (Map.Entry<String, String> m : nsMappings.entrySet()) {
            // An empty key is the default namespace and is never registered as a prefix.
            if (m.getKey().length() > 0) {
                context.registerPrefixForURI(m.getKey(), m.getValue());
            }
        }
        super.output(context);
    }
}
