package personal.mbbibbo.screenfilter;

import android.view.View;

/**
 * Closes EyeRelaxDummyActivity's popup on click, as TrainingDismissClickListener does for the
 * training screen. It does nothing when none has been set.
 */
class DismissClickListener implements View.OnClickListener {
    final EyeRelaxDummyActivity activity;

    DismissClickListener(EyeRelaxDummyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.popup != null) {
            this.activity.popup.dismiss();
        }
    }
}
