/*
 * Activity that inflates its layout, attaches a CloseOnClickListener to the close button, and
 * starts an AutoCloseTimer in onCreate; onDestroy cancels that timer before it calls the
 * superclass.
 */
package personal.mbbibbo.screenfilter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shown by the service when the filter turns off at sunrise in sun mode. It counts down in
 * closeMessageText and closes by itself, or at once with the close button.
 */
public class SunriseAutoCloseActivity extends Activity {

    /**
     * The total countdown, 10 000 ms; with the 1000 ms step passed to AutoCloseTimer, that is ten
     * steps.
     */
    static final long AUTO_CLOSE_MS = 10 * 1000;

    TextView closeMessageText;
    private AutoCloseTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunrise_autoclose);
        closeMessageText = (TextView) findViewById(R.id.sunrise_close_message);
        findViewById(R.id.sunrise_close_button).setOnClickListener(new CloseOnClickListener(this));
        timer = new AutoCloseTimer(this, AUTO_CLOSE_MS, 1000);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // timer is assigned in onCreate, so it is non-null by the time onDestroy runs.
        timer.cancel();
        super.onDestroy();
    }
}
