/*
 * Groups a numeric error code with its string and detail text.
 */
package com.cisco.conductor.client.service;

public class CSDPErrorCode {
  
    private int errcode;
    private String errstring;
    private String errdetail;

}
