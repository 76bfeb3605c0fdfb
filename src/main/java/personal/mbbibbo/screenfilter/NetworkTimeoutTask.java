/*
 * Scheduled 60 s after a network location request, it removes the fragment's fallback location
 * listener.
 */
package personal.mbbibbo.screenfilter;

class NetworkTimeoutTask implements Runnable {
    final SunriseSunsetFragment fragment;
    NetworkTimeoutTask(SunriseSunsetFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.stopLocationUpdates();
    }
}
