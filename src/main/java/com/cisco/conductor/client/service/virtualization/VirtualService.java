/*
 * Groups a set of ServiceInfo entries under one virtual-service namespace; this is the input type
 * of ServiceFilter.filter.
 */
package com.cisco.conductor.client.service.virtualization;

import java.util.HashSet;
import java.util.Set;

public class VirtualService
{
    /**
     * vs namespace
     */
    private String namespace;

    /**
     * service infos of this virtual service
     */
    private Set<ServiceInfo> serviceInfos = new HashSet<ServiceInfo>();

    public String getVSNamespace()
    {
        return namespace;
    }

    public void setVSNamespace(String ns)
    {
        // Null, empty or whitespace-only values are ignored, so "  " leaves the namespace as it
        // was (initially null).
        if (null != ns && ns.trim().length() > 0)
        {
            this.namespace = ns;
        }
    }

    public void addServiceInfoItem(ServiceInfo info)
    {
        // ServiceInfo keeps Object identity equality, so re-adding the same instance stores it
        // once, but equal-valued copies are all kept.
        serviceInfos.add(info);
    }

    public Set<ServiceInfo> getServiceInfos()
    {
        // Returns the live set; caller changes show up in this object.
        return serviceInfos;
    }
}
