package com.cisco.thirdwave.conductor.clientSDK.rawIq;

/**
 * Constant names are lower case, unlike IQ.Type; conversion goes through the mapping methods in
 * CdtRawIq.
 */
public enum CdtRawIqType{set, get, result, error}; //same with IQ.Type
