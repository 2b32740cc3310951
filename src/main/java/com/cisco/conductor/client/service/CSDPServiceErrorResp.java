/*
 * Holds one error response as text: code, string and detail, each null until set, plus a namespace
 * URI fixed at construction.
 */
package com.cisco.conductor.client.service;

public class CSDPServiceErrorResp {
    private String errorCode = null;
    private String errorDetail = null;
    private String errorString = null;
    private String errorRespURI = null;
    
	/**
	 * Defaults to Constants.URI_CSDP_ERROR, the same string as the remote service namespace.
	 */
	public CSDPServiceErrorResp() {
		errorRespURI = Constants.URI_CSDP_ERROR;
	}
	public CSDPServiceErrorResp(String URI) {
		errorRespURI = URI;
	}	
	
	public void setErrCode(String code){
		errorCode = code;
	}
	public String getErrCode(){
		return errorCode;
	}
	
	public void setErrDetail(String detail){
		errorDetail = detail;
	}
	public String getErrDetail(){
		return errorDetail;
	}
	
	public void setErrString(String str){
		errorString = str;
	}
	public String getErrString(){
		return errorString;
	}
}
