/*
 * Counts down for EyeTrainingActivity, writing the remaining whole seconds into its countdownText
 * each tick, then showing 0 and finishing the activity.
 */
package personal.mbbibbo.screenfilter;

import android.os.CountDownTimer;

class TrainingCountdownTimer extends CountDownTimer {
    final EyeTrainingActivity activity;

    TrainingCountdownTimer(EyeTrainingActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // 0 is set here explicitly because the last onTick can come while a second or more
        // remains.
        this.activity.countdownText.setText(this.activity.getString(R.string.auto_sunsetsunrise_close_msg, 0));

        /* Finish */
        this.activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 4999 ms left shows 4.
        this.activity.countdownText.setText(this.activity.getString(R.string.auto_sunsetsunrise_close_msg, (int) (millisUntilFinished / 1000)));
    }
}
