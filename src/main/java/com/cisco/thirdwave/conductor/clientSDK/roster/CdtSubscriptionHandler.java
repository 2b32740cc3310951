/*
 * Callback interface that receives a whole list of subscriptions in one call.
 */
package com.cisco.thirdwave.conductor.clientSDK.roster;

import java.util.List;

public interface CdtSubscriptionHandler {
    
public void subscriptionNotify(List<CdtSubscription> list);
    
}
