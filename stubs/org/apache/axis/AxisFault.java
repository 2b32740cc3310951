// Stands in for the forked Axis engine's AxisFault, with the CSDP error fields it adds.
package org.apache.axis;

import java.io.PrintStream;
import java.rmi.RemoteException;

public class AxisFault extends RemoteException {
    public int errorCode;
    public String errorString;
    public String errorDetail;

    public AxisFault() {
    }

    public AxisFault(String message) {
        super(message);
        errorString = message;
    }

    public String getMessage() {
        return errorString;
    }

    /** Prints the fault's code and string, then the stack trace when trace is true. */
    public void printStackTrace(PrintStream ps, boolean trace) {
        ps.println(getClass().getName() + ": " + errorCode + " " + errorString);
        if (trace) {
            super.printStackTrace(ps);
        }
    }
}
