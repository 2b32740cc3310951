/*
 * Pairs one roster action with the jids it applies to.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

import java.util.ArrayList;
import java.util.List;

public class CdtRosterUpdateInfo {
        
    public CdtRosterAction action;
    public List<String> jid;
    
    public CdtRosterUpdateInfo() {
        // The jid list starts empty, so an update can hold zero or more jids.
        jid = new ArrayList<String>();
    }
}
