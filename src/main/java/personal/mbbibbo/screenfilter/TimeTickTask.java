/*
 * Timer task fired every second by the Timer started in onResume; it runs on the Timer thread and
 * only asks the fragment to post a clock update.
 */
package personal.mbbibbo.screenfilter;

import java.util.TimerTask;

class TimeTickTask extends TimerTask {
    final SunriseSunsetFragment fragment;
    TimeTickTask(SunriseSunsetFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.postTimeUpdate();
    }
}
