/*
 * Declares how a component is given a setup callback for configuration and how that callback is
 * dropped.
 */
package com.solvolia.cox.tvconnect.middleware.interfaces;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface;

public interface ApplicationSettingsProvider {
    void setupConfig(CTVCMiddlewareInterface.CTVCMiddlewareSetupInterface setup);

    void removeSetupCallback();
}
