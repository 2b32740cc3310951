/*
 * Enumerates two subscription responses: subscribed and unsubscribed.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

public enum CdtSubscriptionResponseMode {
    subscribed,
    unsubscribed
};
