/*
 * Public fields for one user's subscription type and status.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

public class CdtSubscription {

    public String user;
    public CdtSubscriptionType type;
    public CdtSubscriptionStatus status;
}
