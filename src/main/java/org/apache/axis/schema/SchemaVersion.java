/*
 * Describes one XML Schema version through its xsi nil name, its XSD and XSI namespace URIs, and a
 * hook that adds its types to a TypeMappingImpl. Three shared constants cover the 1999, 2000 and
 * 2001 versions.
 */
package org.apache.axis.schema;

import java.io.Serializable;

import org.apache.axis.encoding.TypeMappingImpl;
import org.apache.axis.javax.xml.namespace.QName;

public interface SchemaVersion extends Serializable {
   public static final SchemaVersion SCHEMA_1999 = new SchemaVersion1999();
   public static final SchemaVersion SCHEMA_2000 = new SchemaVersion2000();
   public static final SchemaVersion SCHEMA_2001 = new SchemaVersion2001();
   
   public QName getNilQName();
   public String getXsdURI();
   public String getXsiURI();

   /**
    * register schema types
    *
    * @param mapping - the TypeMappingImpl
    **/
   void registerSchemaSpecificTypes(TypeMappingImpl mapping);
}
