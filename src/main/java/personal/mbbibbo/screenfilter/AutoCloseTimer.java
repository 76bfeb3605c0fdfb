/*
 * Counts down to closing a SunriseAutoCloseActivity: each tick writes the whole seconds left into
 * its closeMessageText, and when time runs out it shows 0 and then finishes the activity.
 */
package personal.mbbibbo.screenfilter;

import android.os.CountDownTimer;
import android.util.Log;

class AutoCloseTimer extends CountDownTimer {
    final SunriseAutoCloseActivity activity;

    AutoCloseTimer(SunriseAutoCloseActivity activity, long millisInFuture,
                   long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.closeMessageText.setText(activity.getString(R.string.auto_sunsetsunrise_close_msg, 0));
        activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2999 ms left shows as 2 seconds.
        activity.closeMessageText.setText(activity.getString(R.string.auto_sunsetsunrise_close_msg, (int) (millisUntilFinished / 1000)));
        Log.i("SunriseAutoCloseActivity", "Automatic close after " + (int) (millisUntilFinished / 1000) + " seconds");
    }
}
