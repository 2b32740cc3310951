// Stands in for the forked Axis engine's BasicHandler.
package org.apache.axis.handlers;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;

public abstract class BasicHandler {
    public abstract void invoke(MessageContext msgContext) throws AxisFault;
}
