// Stands in for the forked Axis engine's SchemaVersion2001.
package org.apache.axis.schema;

import org.apache.axis.encoding.TypeMappingImpl;
import org.apache.axis.javax.xml.namespace.QName;

public class SchemaVersion2001 implements SchemaVersion {
    public QName getNilQName() {
        return new QName(getXsiURI(), "nil");
    }

    public String getXsdURI() {
        return "http://www.w3.org/2001/XMLSchema";
    }

    public String getXsiURI() {
        return "http://www.w3.org/2001/XMLSchema-instance";
    }

    public void registerSchemaSpecificTypes(TypeMappingImpl mapping) {
    }
}
