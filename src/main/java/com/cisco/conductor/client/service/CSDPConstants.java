/*
 * Supplies the namespace strings and qualified names for remoteservice, metadata and error
 * elements through static getters. The QNames are built once when the class loads and shared by
 * all callers, so the no-argument constructor holds no state and an instance gives the same
 * results as static calls. RemoteserviceBuilder compares child element names against getErrorQName
 * and getMetadataQName with QName equality, so both namespace and local name must match.
 */
package com.cisco.conductor.client.service;

import org.apache.axis.javax.xml.namespace.QName;

public class CSDPConstants {

    public CSDPConstants(){
    }
	
    public static String getRemoteServiceURI(){
    	   return "http://www.cisco.com/conductor/service";
    }
    public static String getMetadatURI(){
 	   return "http://www.cisco.com/conductor/data";
    }
    public static String getErrorURI(){
  	   return "http://www.cisco.com/conductor/service";
     }
	/**
	 * The remoteservice and error names share one namespace and differ only by local name.
	 */
	private static QName remoteQName = new QName("http://www.cisco.com/conductor/service","remoteservice");
	private static QName metadataQName = new QName("http://www.cisco.com/conductor/data","metadata");
	/**
	 * Has the same local name as metadataQName but another namespace, so the two never compare
	 * equal.
	 */
	private static QName metadataQName1 = new QName("http://eas.adapter.cisco.com/","metadata");
	
	private static QName errorQName = new QName("http://www.cisco.com/conductor/service","error");
	private static QName errCodeQName = new QName("http://www.cisco.com/conductor/service","errcode");
	private static QName errStrQName = new QName("http://www.cisco.com/conductor/service","errstring");
	private static QName errDetailQName = new QName("http://www.cisco.com/conductor/service","errdetail");
	
    public static QName getRemoteserviceQName(){
    	   return remoteQName;
    }
	public static  QName getMetadataQName(){
		return metadataQName;
	}
	
	public static  QName getMetadataQName1(){
		return metadataQName1;
	}
	public static  QName getErrorQName(){
		return errorQName;
	}
	
    public static QName getErrCodeQName(){
 	   return errCodeQName;
 }
	public static QName getErrStrQName(){
		   return errStrQName;
	    }
	public static QName getErrDetailQName(){
		   return errDetailQName;
		    }
  
}
