package com.cisco.conductor.client.service.virtualization;

import org.apache.axis.javax.xml.rpc.ServiceException;

/**
 * Abstract base for ServiceFilter implementations; subclasses must provide filter.
 */
public abstract  class VSFilterImpBase implements ServiceFilter
{
    /**
     * service filter
     * 
     * @param info
     *            provided service infos which contains of namespace and
     *            interface qname.
     * @throws ServiceException
     */
    @Override
    public abstract ServiceInfo filter(VirtualService info) throws ServiceException;	

}
