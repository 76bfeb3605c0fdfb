/*
 * Scheduled 60 s after a GPS location request, it removes the fragment's fallback location
 * listener.
 */
package personal.mbbibbo.screenfilter;

class GpsTimeoutTask implements Runnable {
    final SunriseSunsetFragment fragment;
    GpsTimeoutTask(SunriseSunsetFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.stopLocationUpdates();
    }
}
