/*
 * Declares how Axis engine configurations are obtained for client and server, with one client
 * variant reading its configuration from a stream.
 */
package org.apache.axis;

import java.io.InputStream;

public abstract interface EngineConfigurationFactory
{
  public static final String SYSTEM_PROPERTY_NAME = "axis.EngineConfigFactory";

  public abstract EngineConfiguration getClientEngineConfig();

  public abstract EngineConfiguration getClientEngineConfig(InputStream paramInputStream);

  public abstract EngineConfiguration getServerEngineConfig();
}
