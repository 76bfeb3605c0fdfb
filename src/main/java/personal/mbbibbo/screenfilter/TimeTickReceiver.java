/*
 * Broadcast receiver tied to one MainFragment; on each broadcast it makes three fragment calls in
 * a fixed order and ignores the context and the intent it is given.
 */
package personal.mbbibbo.screenfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs every minute (ACTION_TIME_TICK) while the main screen is resumed. In sun mode it redraws the
 * sun graph and recomputes turnOn from the time of day; the switch and the cards then follow the
 * stored state.
 */
class TimeTickReceiver extends BroadcastReceiver {
    final MainFragment fragment;

    TimeTickReceiver(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // refreshTimer runs first, so the switch and the cards are updated after whatever it
        // changes.
        fragment.refreshTimer();
        fragment.updateSwitchState();
        fragment.updateCardVisibility();
    }
}
