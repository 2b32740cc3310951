/*
 * Declares a callback that shows an RDVR conflict message for a station and event and returns a
 * boolean.
 */
package com.solvolia.cox.tvconnect.middleware.interfaces;

import com.solvolia.cox.tvconnect.middleware.data.Event;
import com.solvolia.cox.tvconnect.middleware.data.Station;

/**
 * Class that can provide RDVR status
 */
public interface RDVRStatusPresenter {

    public abstract boolean showRDVRConflict(String pmsg, String stitle, String ptype, Station pStation, Event pEvent);
}
