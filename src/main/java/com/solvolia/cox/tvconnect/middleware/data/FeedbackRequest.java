/*
 * Immutable value object for a feedback submission that can cross into a service as an intent
 * extra. writeToParcel writes the sixteen fields in declaration order, and the private Parcel
 * constructor reads them back in that same order, so both lists must change together. CREATOR is
 * how the platform rebuilds the object.
 */
package com.solvolia.cox.tvconnect.middleware.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's feedback with the app and device details, handed to FeedbackService in its intent.
 */
public class FeedbackRequest implements Parcelable {

    private final String name;
    private final String email;
    private final String feedbackType;
    private final String comments;
    private final String platform;
    private final String deviceType;
    private final String osVersion;
    private final String ctvcVersion;
    private final boolean inHome;
    /**
     * Null when sent from the main screen, as are businessName and businessType; Parcel string
     * writes carry null through.
     */
    private final String clientIp;
    private final String appName;
    private final String businessName;
    private final String businessType;
    private final boolean isAnalog;
    private final long controllerId;
    private final long lineupId;

    public FeedbackRequest(String name, String email, String feedbackType, String comments, String platform,
                           String deviceType, String osVersion, String ctvcVersion, boolean inHome, String clientIp,
                           String appName, String businessName, String businessType, boolean isAnalog,
                           long controllerId, long lineupId) {
        this.name = name;
        this.email = email;
        this.feedbackType = feedbackType;
        this.comments = comments;
        this.platform = platform;
        this.deviceType = deviceType;
        this.osVersion = osVersion;
        this.ctvcVersion = ctvcVersion;
        this.inHome = inHome;
        this.clientIp = clientIp;
        this.appName = appName;
        this.businessName = businessName;
        this.businessType = businessType;
        this.isAnalog = isAnalog;
        this.controllerId = controllerId;
        this.lineupId = lineupId;
    }

    private FeedbackRequest(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in the written order. Both
        // booleans come back from ints, with nonzero meaning true.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readInt() != 0, in.readString(),
                in.readString(), in.readString(), in.readString(), in.readInt() != 0,
                in.readLong(), in.readLong());
    }

    /**
     * Parcelable requires a public static field named exactly CREATOR; without it, rebuilding the
     * object from the intent fails.
     */
    public static final Parcelable.Creator<FeedbackRequest> CREATOR = new Parcelable.Creator<FeedbackRequest>() {
        public FeedbackRequest createFromParcel(Parcel in) {
            return new FeedbackRequest(in);
        }

        public FeedbackRequest[] newArray(int size) {
            // An array of nulls for the platform to fill.
            return new FeedbackRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the Parcel constructor above.
        out.writeString(name);
        out.writeString(email);
        out.writeString(feedbackType);
        out.writeString(comments);
        out.writeString(platform);
        out.writeString(deviceType);
        out.writeString(osVersion);
        out.writeString(ctvcVersion);
        // Booleans travel as 1 or 0 ints to match the nonzero checks in the Parcel constructor.
        out.writeInt(inHome ? 1 : 0);
        out.writeString(clientIp);
        out.writeString(appName);
        out.writeString(businessName);
        out.writeString(businessType);
        out.writeInt(isAnalog ? 1 : 0);
        out.writeLong(controllerId);
        out.writeLong(lineupId);
    }

    public String getName() { return name; }

    public String getEmail() { return email; }

    public String getFeedbackType() { return feedbackType; }

    public String getComments() { return comments; }

    public String getPlatform() { return platform; }

    public String getDeviceType() { return deviceType; }

    public String getOsVersion() { return osVersion; }

    public String getCtvcVersion() { return ctvcVersion; }

    public boolean getInHome() { return inHome; }

    public String getClientIp() { return clientIp; }

    public String getAppName() { return appName; }

    public String getBusinessName() { return businessName; }

    public String getBusinessType() { return businessType; }

    public boolean getIsAnalog() { return isAnalog; }

    public long getControllerId() { return controllerId; }

    public long getLineupId() { return lineupId; }
}
