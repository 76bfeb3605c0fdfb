/*
 * Finishes the given SunriseAutoCloseActivity whenever the view this listener is set on is
 * clicked, whichever view that is.
 */
package personal.mbbibbo.screenfilter;

import android.view.View;

class CloseOnClickListener implements View.OnClickListener {
    final SunriseAutoCloseActivity activity;

    CloseOnClickListener(SunriseAutoCloseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
