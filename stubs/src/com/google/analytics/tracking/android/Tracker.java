package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics tracker that EasyTracker.getTracker() returns: it sends nothing.
 */
public class Tracker {

    public void sendView(String screenName) {
    }
}
