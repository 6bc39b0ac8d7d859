/*
 * Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics in this package): it only holds
 * the tracking id it was made with and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
