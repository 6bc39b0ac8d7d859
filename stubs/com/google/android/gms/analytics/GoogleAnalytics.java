/*
 * Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), which no
 * registry serves and whose service is shut down. It keeps the calls the app makes working and
 * sends nothing anywhere: trackers are made locally and activity reports are only counted.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private boolean dryRun;
    private int startedActivities;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by an XML resource; the stand-in keeps only the resource id. */
    public Tracker newTracker(int configResId) {
        return new Tracker(String.valueOf(configResId));
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void reportActivityStart(Activity activity) {
        startedActivities++;
    }

    public void reportActivityStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
