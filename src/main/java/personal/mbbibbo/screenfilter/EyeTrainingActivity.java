/*
 * Shows an eye-training screen that runs the circle exercise view and a countdown whose length
 * comes from a stored preference. Depending on a second preference, it also slides a notification
 * popup into the top-left corner once the window has focus. Preferences.load in onCreate fills the
 * static values that both onCreate and onWindowFocusChanged read. Back press and onDestroy both
 * dismiss the popup, and onDestroy also cancels the timer and clears every queued handler callback
 * so no delayed task runs after the activity is gone.
 */
package personal.mbbibbo.screenfilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import personal.mbbibbo.screenfilter.eyetraining.CircleExerciseView;

public class EyeTrainingActivity extends Activity {

    private CircleExerciseView exerciseView;
    /**
     * Kept so onDestroy can cancel the running timer; it stays null if onCreate never reaches the
     * timer setup.
     */
    private CountDownTimer countDownTimer=null;
    TextView countdownText;

    PopupWindow popup;

    /**
     * Created along with the activity, so its posted tasks run on the main thread; onDestroy
     * removes all of them.
     */
    private final Handler handler = new Handler();
    private Runnable pendingTask;

    private View notificationView;

    @Override
    public void onBackPressed() {
        // The popup is dismissed before finishing so it does not outlive the activity's window.
        if(popup!=null && popup.isShowing()){ popup.dismiss(); }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eye_training);

        exerciseView = (CircleExerciseView) findViewById(R.id.circle_exercise);
        countdownText = (TextView) findViewById(R.id.circle_countdown);

        // 팝업 표시를 위한 레이아웃을 셋팅한다
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notificationView = inflater.inflate(R.layout.time_notification_bar, null);

        ImageButton btnPopup = (ImageButton)notificationView.findViewById(R.id.btnPopup);

        // Preferences must be loaded before eyeTrainingSec and methodScreenEffectIndex are read below.
        Preferences.load(this.getApplicationContext());

        popup = new PopupWindow(notificationView, WindowManager.LayoutParams.WRAP_CONTENT , WindowManager.LayoutParams.WRAP_CONTENT);


        // An outside-touchable popup that also has a background drawable is dismissed by a touch
        // outside it.
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.setAnimationStyle(R.style.CustomDialogAnimation);

        btnPopup.setOnClickListener(new TrainingDismissClickListener(this));

        long countDown = 0;

        // Maps the stored choice to a duration in milliseconds, for example 1 gives 20000 ms and 2
        // gives 30000 ms, while any value outside 0 to 2 falls back to 1000 ms.
        switch(Preferences.eyeTrainingSec){
            case 0: countDown = 1000 *10; break;
            case 1: countDown = 1000 *20; break;
            case 2: countDown = 1000 *30; break;
            default : countDown = 1000; break;
        }

        Log.i(this.getClass().getSimpleName(), "CountDown :" + countDown);
        // start() returns the same timer, so the field holds the running instance. It ticks every
        // 1000 ms.
        countDownTimer = new TrainingCountdownTimer(this, countDown, 1000).start();

        exerciseView.startExercise();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks and the finish callback after the activity is destroyed.
        if(countDownTimer!=null){ countDownTimer.cancel(); }
        if(popup!=null && popup.isShowing()){ popup.dismiss(); }
        // A null token removes every pending callback and message, including each queued
        // TrainingDismissTask.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only modes 0 and 2 show the popup, and each posts a TrainingDismissTask 2000 ms later.
        // Any other mode shows nothing. pendingTask keeps only the most recently posted task, and
        // this runs each time the window gains focus.
        if (!hasFocus) return;
        switch(Preferences.methodScreenEffectIndex){
            case 0:
                // 팝업 표시
                popup.showAtLocation(notificationView, Gravity.TOP | Gravity.LEFT,0, 40);

                pendingTask = new TrainingDismissTask(this);
                handler.postDelayed(pendingTask, 2000);

                break;
            case 2:

                // 팝업 표시
                popup.showAtLocation(notificationView, Gravity.TOP | Gravity.LEFT,0, 40);

                pendingTask = new TrainingDismissTask(this);
                handler.postDelayed(pendingTask, 2000);

                break;
        }
    }
}
