package personal.mbbibbo.screenfilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

/**
 * 눈 휴식 알림창 표시
 *
 */
public class EyeRelaxDummyActivity extends Activity {

    /**
     * The popup is built in onCreate but shown only once the window has focus. It is dismissed in
     * onDestroy so it never outlives this activity's window.
     */
    PopupWindow popup;

    private final Handler handler = new Handler();

    private View notificationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eye_dummy);

        // 팝업 표시를 위한 레이아웃을 셋팅한다
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notificationView = inflater.inflate(R.layout.time_notification_bar, null);

        ImageButton btnPopup = (ImageButton)notificationView.findViewById(R.id.btnPopup);

        // WRAP_CONTENT in both dimensions sizes the popup to the inflated notification bar.
        popup = new PopupWindow(notificationView, WindowManager.LayoutParams.WRAP_CONTENT , WindowManager.LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        // Outside-touch dismissal only takes effect when the popup has a background drawable, so
        // an empty BitmapDrawable is set alongside setOutsideTouchable.
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.setAnimationStyle(R.style.CustomDialogAnimation);

        btnPopup.setOnClickListener(new DismissClickListener(this));

        Log.i(this.getClass().getSimpleName(), "EyeRelaxDummyActivity onCreate()");

    }

    @Override
    protected void onDestroy() {
        if(popup!=null && popup.isShowing()){ popup.dismiss(); }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Shown here, not in onCreate, because showAtLocation needs the activity window to be
        // attached. This runs each time the window gains focus.
        if (!hasFocus) return;
        popup.showAtLocation(notificationView, Gravity.TOP | Gravity.LEFT,0, 40);

        FinishActivityTask finishTask = new FinishActivityTask(this);
        // Each focus gain posts another FinishActivityTask, which runs on the main thread 2000
        // ms later.
        handler.postDelayed(finishTask, 2000);
    }

}
