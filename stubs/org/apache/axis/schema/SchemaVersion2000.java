// Stands in for the forked Axis engine's SchemaVersion2000.
package org.apache.axis.schema;

import org.apache.axis.encoding.TypeMappingImpl;
import org.apache.axis.javax.xml.namespace.QName;

public class SchemaVersion2000 implements SchemaVersion {
    public QName getNilQName() {
        return new QName(getXsiURI(), "null");
    }

    public String getXsdURI() {
        return "http://www.w3.org/2000/10/XMLSchema";
    }

    public String getXsiURI() {
        return "http://www.w3.org/2000/10/XMLSchema-instance";
    }

    /**
     * Registers nothing in this stub, whereas Axis registers the 2000 schema's timeInstant type
     * here.
     */
    public void registerSchemaSpecificTypes(TypeMappingImpl mapping) {
    }
}
