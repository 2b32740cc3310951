/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.cisco.conductor.client.service;

public interface CdtPart {
}
