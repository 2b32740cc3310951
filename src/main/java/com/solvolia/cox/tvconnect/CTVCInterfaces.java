/*
 * Gathers listener interfaces as nested types, one for hiding and showing the action bar, one for
 * playing a Station, and one for event actions such as reminders, recordings, channel changes and
 * dialog visibility, plus a ScreenLayout enum of four orientation and view combinations.
 */
package com.solvolia.cox.tvconnect;

import com.solvolia.cox.tvconnect.middleware.data.Event;
import com.solvolia.cox.tvconnect.middleware.data.Station;

import java.util.Calendar;

public class CTVCInterfaces {

    public interface ActionBarListener {
        public void hideActionBar();

        public void displayActionBar();
    }

    public interface ChannelPlayListener {
        public void playChannel(Station station);

        public Station getCurrentStation();
    }

    public interface EventActionsListener {
        public void setReminder(long sourceId, long eventId, Calendar time, String title);

        /**
         * Takes the same arguments as setReminder; Reminder builds its data URI from the source id
         * and event id, and its preference keys from the event id.
         */
        public void deleteReminder(long sourceId, long eventId, Calendar time, String title);

        public void setRecording(Station station, Event event);

        public Station getCurrentStation();

        public void setChannel(Station station);
        
        public void setCurrentPlayingTitle(String eventTitle);
        public void dialogShown();
        public void dialogDismissed();
    }

    public static enum ScreenLayout {
        Portrait_Split,
        Portrait_Grid,
        Landscape_Grid,
        Landscape_Video
    }
}
