/*
 * Callback interface that receives each roster change as one CdtRosterUpdateInfo.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

public interface CdtRosterHandler {

    public void rosterNotify(CdtRosterUpdateInfo info);
    
}
