package personal.mbbibbo.screenfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts ScreenFilterService when the restart alarm set in its onDestroy fires
 */
public class ReceiverRestart extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (ReceiverRestart.ACTION_RESTART.equals(intent.getAction())) {
            //Restart service
            ctx.startService(new Intent(ctx, ScreenFilterService.class));
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // At boot the service starts only if the user chose so in the settings
            Preferences.load(ctx);
            if (Preferences.startOnBooting)
                ctx.startService(new Intent(ctx, ScreenFilterService.class));
        }
    }

    public static final String ACTION_RESTART="personal.mbbibbo.screenfilter.ACTION_RESTART";

}
