/*
 * Status values a CdtSubscription can carry, including unknown.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

public enum CdtSubscriptionStatus {
    
    subscribe,
    unsubscribe,
    unknown
}
