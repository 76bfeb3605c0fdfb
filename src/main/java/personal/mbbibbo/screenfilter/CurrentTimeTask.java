/*
 * Runnable posted to the clock view, so the fragment's current-time text is refreshed on the UI
 * thread.
 */
package personal.mbbibbo.screenfilter;

class CurrentTimeTask implements Runnable {
    final SunriseSunsetFragment fragment;
    CurrentTimeTask(SunriseSunsetFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.updateCurrentTime();
    }
}
