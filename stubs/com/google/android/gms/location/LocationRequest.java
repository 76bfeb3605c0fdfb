// Stand-in for Google Play services location (library not served here): the update interval
// and smallest displacement used when FusedLocationProviderApi registers with LocationManager.
// The fastest interval and the priority are accepted but not used.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    /**
     * This starts at 0 ms, so updates come as often as the platform allows unless setInterval is
     * called, while Play services defaults to one hour.
     */
    private long interval;
    private float smallestDisplacement;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    long getInterval() {
        return interval;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
