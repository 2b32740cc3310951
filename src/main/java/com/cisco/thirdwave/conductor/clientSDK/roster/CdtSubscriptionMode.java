/*
 * Enumerates three subscription modes: accept_all, reject_all and manual.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

public enum CdtSubscriptionMode {
    accept_all,
    reject_all,
    manual
};
