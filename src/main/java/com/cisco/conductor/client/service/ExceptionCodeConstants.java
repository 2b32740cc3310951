/*
 * Defines error triples for each failure kind: an integer code, a short string and a longer
 * detail, linked only by a shared name prefix. These fit the int, String, String arguments of the
 * CSDPException constructor. Most details repeat their string word for word; only the filter
 * result and no-response entries add more.
 */
package com.cisco.conductor.client.service;

public class ExceptionCodeConstants {
  
    /**
     * Codes 1 to 3 cover IQ parameter, type and connection errors; discovery, filter and
     * connection errors use the 2001 to 2006 range.
     */
    public static final int IQParmeterErrorCode=1;
    public static final int IQTypeErrorCode=2;
    public static final int IQConnectionErrorCode=3;
    public static final int DiscoveryNodeErrorCode=2001;
    public static final int FilterResultErrorCode=2002;
    public static final int FilterProcessErrorCode=2003;
    public static final int VSDiscovParameterErrorCode = 2004;
    /**
     * Falls outside both ranges, and IQTypeErrorCode shares its value 2 with no other entry, so no
     * two codes collide.
     */
    public static final int IQNOResponseErrorCode=504;
    public static final int VSXMPPConnectionErrorCode = 2005; 
    public static final int VSXMPPLoginErrorCode = 2006;    
    
  
    /**
     * Each string here pairs with the code and detail of the same prefix; changing one needs the
     * matching entries in the other two groups kept in step.
     */
    public static final String IQParmeterErrorString="Incorrect IQ jid/id";
    public static final String IQTypeErrorString="Incorrect IQ type";
    public static final String IQConnectionErrorString="IQ sending/receiving incorrect,make sure login/connection is normal";
    public static final String DiscoveryNodeErrorString="Discovery node error";
    public static final String FilterResultErrorString="Filter result is empty";
    public static final String FilterProcessErrorString="Filter processing error"; 
    public static final String VSDiscovParameterErrorString = "Virtual service domain or filter to be discoveried is null";
    public static final String IQNOResponseErrorString="Service Time Out";
    public static final String VSXMPPConnectionErrorString = "XMPP conection with Conductor server has not setup successuflly!";   
    public static final String VSXMPPLoginErrorString = "Service client side has not login successuflly!";   
    
    /**
     * Detail texts for the same failures, in the same order as the codes and strings above.
     */
    public static final String IQParmeterErrorDetail="Incorrect IQ jid/id";
    public static final String IQTypeErrorDetail="Incorrect IQ type";
    public static final String IQConnectionErrorDetail="IQ sending/receiving incorrect,make sure login/connection is normal";
    public static final String DiscoveryNodeErrorDetail="Discovery node error";
    public static final String FilterResultErrorDetail="Filter result is empty,no target service can be invoked";
    public static final String FilterProcessErrorDetail="Filter processing error"; 
    public static final String VSDiscovParameterErrorDetail = "Virtual service domain or filter to be discoveried is null";
    public static final String IQNOResponseErrorDetail="No response from remote server, IQ payload is empty";
    public static final String VSXMPPConnectionErrorDetail = "XMPP conection with Conductor server has not setup successuflly!"; 
    public static final String VSXMPPLoginErrorDetail = "Service client side has not login successuflly!";    
    
}
