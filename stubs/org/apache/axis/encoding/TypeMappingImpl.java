// Stands in for the forked Axis engine's TypeMappingImpl (only its type is used).
package org.apache.axis.encoding;

public class TypeMappingImpl {
}
