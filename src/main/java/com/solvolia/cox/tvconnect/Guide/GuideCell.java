package com.solvolia.cox.tvconnect.Guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvolia.cox.tvconnect.CTVCInterfaces;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSImageCache;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareConstants;
import com.solvolia.cox.tvconnect.middleware.data.Event;
import com.solvolia.cox.tvconnect.middleware.data.Station;
import com.solvolia.cox.tvconnect.middleware.data.User;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * One cell in the program guide grid, showing a single event on a single station. Cells are reused
 * through recycle(), so every per-event field has to be reset there and set again before the cell
 * is shown.
 */
public class GuideCell extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "GuideCell";

    private Station station;
    private Event event = null;
    Context context;

    // Listener for the actions triggered from this cell and its dialog.
    CTVCInterfaces.EventActionsListener ealCallback = null;

    Calendar startTime;
    Calendar endTime;

    // Set this flag to prevent more than one dialog from being opened at once.
    private boolean onClicked = false;

    // Reference to whether this event is currently airing.
    boolean isEventCurrentlyAiring = false;

    // Reference to whether this channel is currently being watched.
    boolean isChannelCurrentlyPlaying = false;

    // We need to know if the User and Station are both Entitled, so that we
    // can decide whether or not to show the "Watch Now" button.
    boolean isEntitled = false;

    // Genre values of the event, so that we can apply any genre filters
    // dynamically.
    List<Integer> genreValueList;

    // Whether this event is a repeat
    boolean isRepeat;

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    // State of this cell
    GuideCellState state;

    public GuideCell(Context _context) {
        super(_context);
        context = _context;
        createView();
    }

    public GuideCell(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
        createView();
    }

    /**
     * Equal event ids give equal hashes. equals() is not overridden, so this does not make two
     * cells equal. An empty cell hashes to 0, and the long id is truncated to int.
     */
    public int hashCode() {
        if (event != null) return (int)event.getId();
        else return 0;
    }

    private void createView() {

        setOnClickListener(this);

        /* LayoutInflater */
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.guidecell, this);

        state = GuideCellState.Inactive;

        genreValueList = new LinkedList<Integer>();
        isEventCurrentlyAiring = false;
        isChannelCurrentlyPlaying = false;
        isEntitled = false;

        ImageButton wn = (ImageButton) findViewById(R.id.eventWatchNow);

        wn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ealCallback != null) {
                    ealCallback.setChannel(station);
                }
            }
        });
    }

    public void setStartTime(Calendar st) {
        // Cloned so that later changes the caller makes to the same Calendar do not move this
        // cell.
        startTime = (Calendar) st.clone();
    }

    public void setEndTime(Calendar st) {
        endTime = (Calendar) st.clone();
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    /**
     * Call this only after setStation, setEvent and setEntitled. Otherwise station or entitlement
     * is stale, and event.getIsEmpty() throws when event is null.
     */
    public void setCurrentlyAiringAndPlaying(boolean isAiring, boolean isPlaying) {
        ImageButton wn = (ImageButton) findViewById(R.id.eventWatchNow);

        isEventCurrentlyAiring = isAiring;
        isChannelCurrentlyPlaying = isPlaying;

        // The Watch Now button is shown if the station is IP enabled, this user is Entitled
        // to watch this showtime, and the showtime IS currently airing but we're not watching it right now.
        if (station != null
                && station.isIpEnabled()
                && isEntitled
                && isAiring
                && (isAiring == false || (isAiring && !isPlaying))
                && CTVCMiddleware.getInstance().getCurrentUser().getiAOEntitlement()) wn.setVisibility(View.VISIBLE);
        else wn.setVisibility(GONE);

        // We never show the watch now button on an empty cell, 
        // even if it is allowed
        if (event.getIsEmpty()) wn.setVisibility(GONE);
    }

    public long getEventId() {
        return event.getId();
    }

    public void setTitleOffset(int _amount) {
        TextView et = (TextView) findViewById(R.id.eventTitle);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) et.getLayoutParams();
        // The left margin never drops below 5 px. For example, 3 becomes 5 and 12 stays 12.
        int margin = _amount <= 5 ? 5 : _amount;
        lp.setMargins(margin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        et.setLayoutParams(lp);
    }

    public void setGenreHighlighter(int _color) {
        ImageView genreBar = (ImageView) findViewById(R.id.genreHighlighter);

        genreBar.setBackgroundResource(_color);
    }

    public void addGenreValue(int g) {
        genreValueList.add(g);
    }

    public void setEventActionsListener(CTVCInterfaces.EventActionsListener eal) {
        ealCallback = eal;
    }

    public boolean isEntitled() {
        return isEntitled;
    }

    public void setEntitled(boolean isEntitled) {
        this.isEntitled = isEntitled;
    }

    /**
     * Puts the cell back to a blank state for reuse. isRepeat goes to true so the "New" badge
     * stays hidden until the next event sets it. endTime is not cleared here.
     */
    public void recycle() {
        this.state = GuideCellState.Inactive;
        this.event = null;
        this.station = null;
        this.startTime = null;

        isEventCurrentlyAiring = false;
        isChannelCurrentlyPlaying = false;
        isEntitled = false;
        station = null;

        this.isRepeat = true;
        this.genreValueList.clear();

        LinearLayout ll = (LinearLayout) GuideCell.this.findViewById(R.id.guideCell);
        TextView et = (TextView) findViewById(R.id.eventTitle);

        et.setTextColor(getResources().getColor(R.color.black));
        setTitleOffset(5);
        ll.setBackgroundColor(getResources().getColor(R.color.transparent));

        ImageView genreBar = (ImageView) findViewById(R.id.genreHighlighter);
        genreBar.setBackgroundResource(R.color.transparent);
    }

    /**
     * Maps a rating code to a drawable name. Codes 20–25 are TV ratings, 31–35 are MPAA ratings
     * and 17/18 are NA/NR. Any other code gives null, and no badge is drawn.
     */
    String getRatingImage(int rating) {
        String imageFile = null;

        //TV Rating
        if (rating == CTVCMiddlewareConstants.Filter_Rating_TVMA) {
            imageFile = "rating_tv_ma";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_TV14) {
            imageFile = "rating_tv_14";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_TVPG) {
            imageFile = "rating_tv_pg";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_TVY7) {
            imageFile = "rating_tv_y7";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_TVY) {
            imageFile = "rating_tv_y";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_TVG) {
            imageFile = "rating_tv_g";
        }
        //MPAA Rating
        else if (rating == CTVCMiddlewareConstants.Filter_Rating_MPAA_NC17) {
            imageFile = "rating_mpaa_nc17";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_MPAA_PG13) {
            imageFile = "rating_mpaa_pg13";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_MPAA_PG) {
            imageFile = "rating_mpaa_pg";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_MPAA_G) {
            imageFile = "rating_mpaa_g";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_MPAA_R) {
            imageFile = "rating_mpaa_r";
        }
        //NA & NR Ratings
        else if (rating == CTVCMiddlewareConstants.Filter_Rating_NA) {
            imageFile = "rating_mpaa_na";
        } else if (rating == CTVCMiddlewareConstants.Filter_Rating_NR) {
            imageFile = "rating_mpaa_nr";
        }

        return imageFile;
    }


    public
    @Override
    void onClick(View _view) {

        // We can't attempt to show multiple dialogs at once.
        if (onClicked == true) {
            return;
        }

        // We don't open the dialog for Empty events
        if (event.getIsEmpty()) return;
        onClicked = true;

        Log.d("GuideCell", "On Click event: " + event.getTitle());

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.moreinfo);

        if (ealCallback != null) ealCallback.dialogShown();

        // This listener is replaced further down by one that also clears onClicked. Only the last
        // listener set is kept.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (ealCallback != null) ealCallback.dialogDismissed();
            }
        });

        // Populate the big title field
        TextView txt = (TextView) dialog.findViewById(R.id.miTitle);
        txt.setText(event.getTitle());

        // remove the sub-title field if it's blank
        txt = (TextView) dialog.findViewById(R.id.miSubTitle);
        if (event.getSubTitle() != null && event.getSubTitle().length() > 0) {
            txt.setText(event.getSubTitle());
        } else {
            ((LinearLayout) txt.getParent()).removeView(txt);
        }

        // Show the channel logo, or the default logo if there is none
        ImageView logoIV = (ImageView) dialog.findViewById(R.id.miChannelLogo);
        String logoURL = station.getChannelLogoUrl();
        if (logoURL != null) {
            NDSImageCache ic = NDSImageCache.getInstance(context);
            // The cached image is keyed by the station's source id, so each station has one cached
            // logo file.
            ic.displayImageAsync(logoURL, String.valueOf(station.getSourceId()) + ".png", logoIV);
        } else {
            logoIV.setImageResource(R.drawable.coxlogo100x45);
        }

        // remove the channel name if it's blank
        txt = (TextView) dialog.findViewById(R.id.miChannelName);
        if (station.getName() != null) {
            txt.setText(station.getName());
        } else {
            ((LinearLayout) txt.getParent()).removeView(txt);
        }

        txt = (TextView) dialog.findViewById(R.id.miChannelCallSignNumber);
        if (station.getCallSign() != null) {
            txt.setText(station.getCallSign() + " / " + station.getChannelNumber());
        } else {
            txt.setText(station.getChannelNumber().toString());
        }

        // Figure out what the end time will be
        Calendar endTime = (Calendar) startTime.clone();
        endTime.add(Calendar.SECOND, getDurationSeconds());

        txt = (TextView) dialog.findViewById(R.id.miShowtime);
        txt.setText(event.getShowTime());

        // Add the "New", TV and MPAA rating logos
        boolean itemsInRatingsContainer = false;
        LinearLayout.LayoutParams ivlp;
        LinearLayout ratingsContainer = (LinearLayout) dialog.findViewById(R.id.miRatingsContainer);

        // Display the "New" logo
        if (isRepeat == false) {
            int tvRatingNewResourceId = getResources().getIdentifier("rating_new", "drawable", "com.solvolia.cox.tvconnect");

            if (tvRatingNewResourceId != 0) {

                ImageView iv = new ImageView(context);
                iv.setImageResource(tvRatingNewResourceId);
                ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // A 5 px gap goes before every badge except the first one in the row.
                if (itemsInRatingsContainer) ivlp.leftMargin = 5;
                iv.setLayoutParams(ivlp);
                ratingsContainer.addView(iv);
                itemsInRatingsContainer = true;
            }
        }

        // Display the TV rating logo, if necessary.
        String tvRatingFileName = getRatingImage(event.getTvRatingValue());
        if (tvRatingFileName != null) {
            int tvRatingFileResourceId = getResources().getIdentifier(tvRatingFileName, "drawable", "com.solvolia.cox.tvconnect");

            if (tvRatingFileResourceId != 0) {

                ImageView iv = new ImageView(context);
                iv.setImageResource(tvRatingFileResourceId);
                ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (itemsInRatingsContainer) ivlp.leftMargin = 5;
                iv.setLayoutParams(ivlp);
                ratingsContainer.addView(iv);
                itemsInRatingsContainer = true;
            }
        }

        // Display the MPAA rating logo, if necessary.
        //Do NOT display the MPAA rating in case of 'NA' or 'NR'
        boolean showMPAARating = true;
        // NA and NR are shown once, through the TV rating path, when both ratings carry the same
        // NA or NR code.
        if ((event.getTvRatingValue() == CTVCMiddlewareConstants.Filter_Rating_NA &&
                event.getMpaaRatingValue() == CTVCMiddlewareConstants.Filter_Rating_NA) ||
                ((event.getTvRatingValue() == CTVCMiddlewareConstants.Filter_Rating_NR &&
                        event.getMpaaRatingValue() == CTVCMiddlewareConstants.Filter_Rating_NR))) {
            showMPAARating = false;
        }
        if (showMPAARating == true) {
            String mpaaRatingFileName = getRatingImage(event.getMpaaRatingValue());
            if (mpaaRatingFileName != null) {
                int mpaaRatingFileResourceId = getResources().getIdentifier(mpaaRatingFileName, "drawable", "com.solvolia.cox.tvconnect");

                if (mpaaRatingFileResourceId != 0) {
                    ImageView iv = new ImageView(context);
                    iv.setImageResource(mpaaRatingFileResourceId);
                    ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // This is the last badge, so itemsInRatingsContainer does not need updating.
                    if (itemsInRatingsContainer) ivlp.leftMargin = 5;
                    iv.setLayoutParams(ivlp);
                    ratingsContainer.addView(iv);
                }
            }
        }

        // Populate the Synopsis text area
        txt = (TextView) dialog.findViewById(R.id.miSynopsis);
        if (event.getLongDescription() != null) {
            txt.setText(event.getLongDescription());
        } else {
            ((LinearLayout) txt.getParent()).removeView(txt);
        }

        // Populate the Cast text area
        txt = (TextView) dialog.findViewById(R.id.miCast);
        if (event.getCastString() != null) {
            txt.setText(event.getCastString());
        } else {
            ((LinearLayout) txt.getParent()).removeView(txt);
        }

        // Populate the Genre text area
        txt = (TextView) dialog.findViewById(R.id.miGenre);
        if ((event.getGenresString() != null)) {
            txt.setText(event.getGenresString());
        } else {
            ((LinearLayout) txt.getParent()).removeView(txt);
        }

        // Set up the Watch Now button
        ImageButton watchNow = (ImageButton) dialog.findViewById(R.id.miWatchNow);
        final ImageButton nowPlaying = (ImageButton) dialog.findViewById(R.id.nowPlayingButton);

        if (station.isIpEnabled() && isEntitled && CTVCMiddleware.getInstance().getCurrentUser().getiAOEntitlement()) {
            // If the channel isn't playing anything...
            if (isChannelCurrentlyPlaying == false) {
                // Switch the channel first, then close the dialog.
                // No matter if the event is currently airing, we give the option of
                // switching the channel again, even if it seems like it's already set.
                if (!isEventCurrentlyAiring) {
                    watchNow.setVisibility(View.VISIBLE);
                    nowPlaying.setVisibility(View.GONE);
                }
                watchNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ealCallback != null) ealCallback.setChannel(station);
                        dialog.dismiss();
                    }
                });
            }
            // This channel is playing something RIGHT NOW...
            else {
                if (isEventCurrentlyAiring) {
                    nowPlaying.setVisibility(View.VISIBLE);
                    watchNow.setVisibility(View.GONE);
                } else {
                    watchNow.setVisibility(View.GONE);
                    nowPlaying.setVisibility(View.GONE);
                }
            }
        }
        // Not IP enabled or not entitled.  Get rid of this buttons
        else {
            watchNow.setVisibility(View.GONE);
            nowPlaying.setVisibility(View.GONE);
        }

        // Make the Reminder Button do stuff
        ImageButton ib = (ImageButton) dialog.findViewById(R.id.miReminder);

        // Server time is the device time minus the client offset. The offset is skipped when it is
        // 0.
        Calendar rightNow = Calendar.getInstance();
        long offset = CTVCMiddleware.getInstance().getClientOffset();
        if (offset != 0) {
            Date now = new Date();
            rightNow.setTimeInMillis(now.getTime() - offset);
        }

        // If this event has already happened, we don't display the icon
        if (startTime.before(rightNow)) ((LinearLayout) ib.getParent()).removeView(ib);
        else {
            // Reminders are kept in shared preferences under "Reminder.TS.<id>" and
            // "Reminder.Title.<id>". A non-empty title marks a reminder as set.
            final SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
            String savedTitle = settings.getString("Reminder.Title." + event.getId(), "");

            if (savedTitle.length() > 0) {
                ib.setImageResource(R.drawable.delete_reminder);
            }

            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GuideCell.this.ealCallback != null) {

                        // What this button does depends on the state of the preferences
                        // file.  If it's empty, we're creating a Reminder.  If it's
                        // not empty, we're deleting it.  The variable 'isReminderSet'
                        // will tell us which is which.
                        boolean isReminderSet = false;
                        // The preferences are read again at click time, because the state may have
                        // changed since the dialog was built.
                        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
                        String savedTitle = settings.getString("Reminder.Title." + event.getId(), "");

                        if (savedTitle.length() > 0) {
                            isReminderSet = true;
                        }

                        // Reminder not set
                        if (!isReminderSet) {
                            // Both keys are written together so that the title check and the
                            // stored timestamp stay consistent.
                            settings.edit().putLong("Reminder.TS." + event.getId(), startTime.getTimeInMillis()).apply();
                            settings.edit().putString("Reminder.Title." + event.getId(), event.getTitle()).apply();

                            Calendar showTime = (Calendar) startTime.clone();

                            GuideCell.this.ealCallback.setReminder(station.getSourceId(), event.getId(), showTime, event.getTitle());
                        }
                        // Reminder IS set, so let's delete it
                        else {
                            settings.edit().remove("Reminder.TS." + event.getId()).apply();
                            settings.edit().remove("Reminder.Title." + event.getId()).apply();

                            Calendar showTime = (Calendar) GuideCell.this.startTime.clone();

                            GuideCell.this.ealCallback.deleteReminder(station.getSourceId(), event.getId(), showTime, event.getTitle());
                        }
                    }
                    dialog.dismiss();
                }
            });
        }

        // Make the Record Button do stuff
        ib = (ImageButton) dialog.findViewById(R.id.miRecord);

        // Not appropriate for Business Mode
        if ("Business".equals(CTVCMiddleware.getInstance().getCurrentService())) {
            ((LinearLayout) ib.getParent()).removeView(ib);
        } else {
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User u = CTVCMiddleware.getInstance().getCurrentUser();
                    Log.d(TAG, String.format("Record button clicked for user: %s, dvr list size: %s", u.getUsername(), u.getDvrList().size()));
                    // With no DVR, the view flips to the next panel instead of recording, and the
                    // dialog stays open.
                    if (CTVCMiddleware.getInstance().getCurrentUser().getDvrList().size() < 1) {
                        ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.view_flipper_info);
                        flipper.setInAnimation(context, R.anim.slide_right_in);
                        flipper.setOutAnimation(context, R.anim.slide_left_out);
                        flipper.showNext();
                    } else {
                        if (GuideCell.this.ealCallback != null) {
                            if (GuideCell.this.event != null) {
                                GuideCell.this.ealCallback.setRecording(
                                        GuideCell.this.station,
                                        GuideCell.this.event);
                            }
                        }
                        dialog.dismiss();
                    }
                }
            });
        }

        // Resize the dialog based on the device size.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        CTVCMiddleware mw = CTVCMiddleware.getInstance();
        CTVCMiddleware.NDSDeviceSize curDevSize = mw.getCurrentDeviceSize();

        // Fixed sizes in pixels apply to the known tablet sizes. Any other size keeps the window's
        // default size.
        if (curDevSize == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_7Inches) {
            lp.width = 550;
            lp.height = 550;
        } else if (curDevSize == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_8_9Inches
                || curDevSize == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_10InchesOrLarger) {
            lp.width = 700;
            lp.height = 700;
        }

        lp.gravity = Gravity.CENTER;

        // Set this flag to false, so that we can create the dialog again for future clicks.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (ealCallback != null) ealCallback.dialogDismissed();
                onClicked = false;
            }
        });

        dialog.show();
    }

    /**
     * Colours the cell by filters. A genre match sets the colour by genre. If the title does not
     * match the rating filter, it is greyed out on top of that. Empty lists on both sides restore
     * the default look.
     */
    public void applyFilter(List<Integer> genresFilterList, List<Integer> ratingsFilterList) {
        boolean genreMatched = false;
        boolean ratingMatched = false;

        LinearLayout ll = (LinearLayout) GuideCell.this.findViewById(R.id.guideCell);
        TextView et = (TextView) findViewById(R.id.eventTitle);

        // If there are no genre or rating filters, turn everything back on 
        if (genresFilterList.size() == 0 && ratingsFilterList.size() == 0) {
            et.setTextColor(getResources().getColor(R.color.black));
            ll.setBackgroundColor(getResources().getColor(R.color.transparent));
            return;
        }

        // Step through the Genre list to see if we get an exact match in any
        // order.  If so, we keep the box visible.
        for (int i = 0; i < genresFilterList.size(); i++) {
            int filterValue = genresFilterList.get(i);

            for (int j = 0; j < this.genreValueList.size(); ++j) {
                int genreValue = this.genreValueList.get(j);

                if (filterValue == genreValue) {
                    // Other genres get no background
                    if (filterValue == CTVCMiddlewareConstants.Filter_Genre_Other) {
                        ll.setBackgroundColor(getResources().getColor(R.color.transparent));
                        et.setTextColor(getResources().getColor(R.color.otherGenreGray));
                    }
                    // For everything else, we apply the color from colors.xml
                    else {
                        if (filterValue == CTVCMiddlewareConstants.Filter_Genre_Kids)
                            ll.setBackgroundColor(getResources().getColor(R.color.filterKidsColor));
                        else if (filterValue == CTVCMiddlewareConstants.Filter_Genre_Movies)
                            ll.setBackgroundColor(getResources().getColor(R.color.filterMoviesColor));
                        else if (filterValue == CTVCMiddlewareConstants.Filter_Genre_Sports)
                            ll.setBackgroundColor(getResources().getColor(R.color.filterSportsColor));
                        else if (filterValue == CTVCMiddlewareConstants.Filter_Genre_News)
                            ll.setBackgroundColor(getResources().getColor(R.color.filterNewsColor));

                        et.setTextColor(getResources().getColor(R.color.white));
                    }

                    // We only need one match to turn the flag on 
                    genreMatched = true;
                    break;
                }
            }
            if (genreMatched) break;
        }

        // No genre matched, so grey out the cell
        if (genresFilterList.size() > 0 && genreMatched == false) {
            ll.setBackgroundColor(getResources().getColor(R.color.transparent));
            et.setTextColor(getResources().getColor(R.color.otherGenreGray));
        }

        // If there's no rating filter, we exit out now that the Genre filter is applied
        if (ratingsFilterList.size() == 0) return;

        // We only get here if we are filtering on ratings
        for (int i = 0; i < ratingsFilterList.size(); i++) {
            int filterValue = ratingsFilterList.get(i);

            if (event.getMpaaRatingValue() == filterValue
                    || event.getTvRatingValue() == filterValue) {
                // A rating match resets the colours only when no genre filter is active, so the
                // genre colouring is preserved otherwise.
                if (genresFilterList.size() == 0) {
                    et.setTextColor(getResources().getColor(R.color.black));
                    ll.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
                ratingMatched = true;
            }
            if (ratingMatched) break;
        }

        // We didn't find a ratings match, so grey out the title.
        if (ratingMatched == false) {
            et.setTextColor(getResources().getColor(R.color.otherGenreGray));
        }
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * The event must be non-null, because the title is read straight away.
     */
    public void setEvent(Event event) {
        this.event = event;

        TextView et = (TextView) findViewById(R.id.eventTitle);
        et.setText(event.getTitle());
    }

    public String getTitle() {
        return this.event.getTitle();
    }

    public int getDurationMinutes() {
        return event.getDurationMinutes();
    }

    public int getDurationSeconds() {
        // Minutes are converted to seconds, for example 30 gives 1800.
        return event.getDurationMinutes() * 60;
    }

    public String toString() {
        return String.format("[GCell - State: %s, StartTime: %s, Event: %s]", this.state, GridViewFragment.getPrettyDateWithZone(startTime), event);
    }
}
