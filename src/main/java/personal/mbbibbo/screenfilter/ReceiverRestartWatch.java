/*
 * Receives the repeating restart alarm that ScreenFilterServiceWatch schedules in onDestroy and
 * starts that service again with the FOREGROUND action. The service's onCreate cancels the alarm,
 * which ends the cycle.
 */
package personal.mbbibbo.screenfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts ScreenFilterServiceWatch when the restart alarm fires
 */
public class ReceiverRestartWatch extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Any other action is ignored.
        if (ReceiverRestartWatch.ACTION_RESTART.equals(intent.getAction())) {
            Preferences.load(ctx);
            //Restart service
            Intent pushIntent =
                    new Intent("personal.mbbibbo.screenfilterwatch.FOREGROUND");
            pushIntent.setClass(ctx, ScreenFilterServiceWatch.class);
            ctx.startService(pushIntent);
        }
    }

    public static final String ACTION_RESTART="personal.mbbibbo.screenfilterwatch.ACTION_RESTART";

}
