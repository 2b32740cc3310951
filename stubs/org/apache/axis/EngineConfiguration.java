// Stands in for the forked Axis engine's EngineConfiguration (only its type is used).
package org.apache.axis;

public interface EngineConfiguration {
}
