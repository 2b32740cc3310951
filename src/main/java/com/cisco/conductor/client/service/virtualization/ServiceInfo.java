/*
 * Mutable holder for one service's location, version and bare namespace. Each field defaults to an
 * empty string rather than null.
 */
package com.cisco.conductor.client.service.virtualization;

public class ServiceInfo {

	/*Service Location*/
	private String location = "";
	
	/*Service Version*/
	private String version = "";
	
	private String bareNs = "";
	
	public String getLocation() {
		return location;
	}
	
	/**
	 * No value check, so passing null makes getLocation return null.
	 */
	public void setLocation(String lc) {
		location = lc;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String ver) {
		version = ver;
	}
	
	public String getBareNs() {
		return bareNs;
	}
	
	public void setBareNS(String barens) {
		bareNs = barens;
	}
	
}
