/*
 * Holds one roster contact as public mutable fields: jid, display name, status text, resource,
 * group names, and presence type and mode.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

import com.cisco.thirdwave.conductor.clientSDK.presence.CdtPresenceMode;
import com.cisco.thirdwave.conductor.clientSDK.presence.CdtPresenceType;

import java.util.ArrayList;

public class CdtRosterEntry {
    
    public String displayName;
    public String jid;
    public String status;
    public String resource;
    public ArrayList<String>   groups;
    public CdtPresenceType presenceType;
    public CdtPresenceMode presenceMode;
    
    public CdtRosterEntry() {
        // The groups list starts empty rather than null, so callers can add to it directly.
        groups = new ArrayList<String>();
    }
}
