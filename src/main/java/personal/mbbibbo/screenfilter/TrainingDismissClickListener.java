package personal.mbbibbo.screenfilter;

import android.view.View;

/**
 * Closes the activity's popup on click. It does nothing when none has been set.
 */
class TrainingDismissClickListener implements View.OnClickListener {
    final EyeTrainingActivity activity;

    TrainingDismissClickListener(EyeTrainingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.popup != null) {
            this.activity.popup.dismiss();
        }
    }
}
