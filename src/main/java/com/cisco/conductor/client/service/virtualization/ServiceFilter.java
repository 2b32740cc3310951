package com.cisco.conductor.client.service.virtualization;

import org.apache.axis.javax.xml.rpc.ServiceException;

/**
 * Turns a virtual service into the concrete ServiceInfo to use, or throws ServiceException when
 * none can be chosen.
 */
public interface ServiceFilter
{
    /**
     * service filter
     * 
     * @param info
     *            provided service infos which contains of namespace and
     *            interface qname.
     * @throws ServiceException
     */
    public ServiceInfo filter(VirtualService info) throws ServiceException;
}
