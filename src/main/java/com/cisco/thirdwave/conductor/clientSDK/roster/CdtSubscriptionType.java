/*
 * Five values for a CdtSubscription's type field, including remove.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

public enum CdtSubscriptionType {
        none,
        to,
        from,
        both,
        remove
};
