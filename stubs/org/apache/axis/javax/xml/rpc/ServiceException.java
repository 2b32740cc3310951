// Stands in for the forked Axis's repackaged javax.xml.rpc.ServiceException.
package org.apache.axis.javax.xml.rpc;

public class ServiceException extends Exception {
}
