/*
 * Names the four actions a CdtRosterUpdateInfo can carry.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

public enum CdtRosterAction { 
    
    ADDED,
    DELETEED,
    UPDATED,
    OTHER
};
