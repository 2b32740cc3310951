/*
 * Holds per-message service values as plain strings, each null until its setter runs. Setters
 * store the given value, null included, with no checks, and a later call replaces the earlier
 * value. RemoteserviceBuilder.startElement gets this object from the message context and writes
 * the remoteservice element's method attribute into the session id and its vsns attribute into
 * VSNS.
 */
package com.cisco.conductor.client.service;

/* Holds service-level information such as provider,
 * service, session and status.
 */
public class CSDPServiceStatus{
	private String providerName = null;
	private String serviceName = null;
	private String serviceVersion = null;
    private String sessionId = null;
    private String methodName = null;
    private String action = null;
    private String serviceStatus = null;
    private String serviceAddon = null;
    private String originator = null;
    private String serviceTrace = null;
    private String serviceURI = null;
    private String vsns = null;

	/**
	 * Only the URI starts with a value, Constants.URI_CSDP_REMO; the other constructor takes it as
	 * given.
	 */
	public CSDPServiceStatus() {
		serviceURI = Constants.URI_CSDP_REMO;
	}
	
	public CSDPServiceStatus(String URI) {
		serviceURI = URI;
	}
	
	public void setProviderName(String name){
		providerName = name;
	}
	
	public void setServiceName(String name){
		serviceName = name;
	}
	
	public void setServiceVersion(String ver){
		serviceVersion = ver;
	}
	
	public void setSessionId(String id){
		sessionId = id;
	}
	
	public void setMethodName(String name){
		methodName = name;
	}
	
	public void setAction(String act){
		action = act;
	}
	
	public void setServiceStatus(String status){
		serviceStatus = status;
	}
	
	/**
	 * Writes serviceAddon; the accessor names drop the field's service prefix, as setTrace and
	 * getTrace do for serviceTrace.
	 */
	public void setAddon(String addon){
		serviceAddon = addon;
	}
	
	public void setOriginator(String name){
		originator = name;
	}
	
	public void setTrace(String trace){
		serviceTrace = trace;
	}
	public void setServiceURI(String URI) {
		serviceURI = URI;
	}
	public void setVSNS(String VSNS) {
		vsns = VSNS;
	}

	public String getProviderName(){
		return providerName;
	}
	
	public String getServiceName(){
		return serviceName;
	}
	
	public String getServiceVersion(){
		return serviceVersion;
	}
	
	public String getSessionId(){
		return sessionId;
	}
	
	public String getMethodName(){
		return methodName;
	}

	public String getAction(){
		return action;
	}
	
	public String getServiceStatus(){
		return serviceStatus;
	}

	public String getAddon(){
		return serviceAddon;
	}

	public String getOriginator(){
		return originator;
	}
	
	public String getTrace(){
		return serviceTrace;
	}
	public String getServiceURI(){
		return serviceURI;
	}	
	public String getVSNS(){
		return vsns;
	}
}
