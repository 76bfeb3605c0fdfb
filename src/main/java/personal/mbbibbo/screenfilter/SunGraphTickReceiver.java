/*
 * Broadcast receiver tied to one SunriseSunsetFragment: every broadcast it gets, whatever the
 * intent holds, makes that fragment's sunGraph view redraw through invalidate(), and it keeps no
 * state of its own.
 */
package personal.mbbibbo.screenfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ACTION_TIME_TICK while SunriseSunsetFragment is resumed; each minute it redraws
 * the day graph so the current-time pointer moves.
 */
class SunGraphTickReceiver extends BroadcastReceiver {
    final SunriseSunsetFragment fragment;
    SunGraphTickReceiver(SunriseSunsetFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // fragment.sunGraph must be set before the receiver is registered, since this line reads
        // it on every broadcast.
        fragment.sunGraph.invalidate();
    }
}
