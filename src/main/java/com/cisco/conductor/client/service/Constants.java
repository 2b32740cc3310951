/*
 * Gathers the namespace URIs, prefixes and the element and attribute names of remoteservice,
 * metadata and error documents as compile-time constants. URI_CSDP_REMO and URI_CSDP_ERROR hold
 * the same string, matching the URIs that CSDPConstants returns, so both kinds of element sit in
 * one namespace.
 */
package com.cisco.conductor.client.service;

/**
 * <p>A <code>Constants</code> class. </p>
 * 
 * <p>It contain all the commonly used static values.</p>
 */
public class Constants {

	/**
	 *  CSDP XML Namespace, and suggested prefix name.
	 */
	final public static String URI_CSDP_REMO = "http://www.cisco.com/conductor/service";
	/**
	 * Same namespace as CSDPConstants.getMetadataQName1.
	 */
	final public static String URI_CSDP_REMO1 = "http://eas.adapter.cisco.com/";
	final public static String NS_PREFIX_CSDP_REMO = "";
	final public static String URI_CSDP_METADATA = "http://www.cisco.com/conductor/data";
	final public static String NS_PREFIX_CSDP_METADATA = "";
	final public static String URI_CSDP_ERROR = "http://www.cisco.com/conductor/service";
	final public static String NS_PREFIX_CSDP_ERROR = "";	

	/**
	 * Others.
	 */
	final public static String NS_URI_XMLNS = "http://www.w3.org/2000/xmlns/";
	/**
	 * The standard XML namespace, as fixed by the XML namespaces specification.
	 */
	final public static String NS_URI_XML = "http://www.w3.org/XML/1998/namespace";
	final public static String NS_PREFIX_SCHEMA_XSI = "xsi";
	final public static String NS_PREFIX_SCHEMA_XSD = "xsd";

	// /////////////////////////////////////////
	// CSDP XML Element, Attribute
	// /////////////////////////////////////////
	// remoteservice
	final public static String ELEM_REMOTESER = "remoteservice";
	final public static String ATTRI_SERVNAME = "servicename";
	final public static String ATTRI_PROVIDER = "provider";
	final public static String ATTRI_VERSION = "version";
	/**
	 * Read by RemoteserviceBuilder.startElement along with the method attribute; either may be
	 * absent.
	 */
	final public static String ATTRI_VSNS= "vsns";
	/**
	 * RemoteserviceBuilder stores this attribute's value as the session id of the message
	 * context's CSDPServiceStatus.
	 */
	final public static String ATTRI_METHOD = "method";
	
	//metadata
	final public static String ELEM_METADATA = "metadata";
	final public static String ATTRI_SESS_ID = "sessionid";
	final public static String ATTRI_ACTION = "action";
	final public static String ATTRI_STATUS = "status";
	final public static String ATTRI_ADDON = "addon";

	final public static String ATTRI_TRACE = "trace";
	final public static String ATTRI_ORIG = "originator";

	// error
	final public static String ELEM_ERROR = "error";
	final public static String ELEM_ERRCODE = "errcode";
    final public static String ELEM_ERRSTR = "errstring";
    final public static String ELEM_ERRDETAIL = "errdetail";
	
}
