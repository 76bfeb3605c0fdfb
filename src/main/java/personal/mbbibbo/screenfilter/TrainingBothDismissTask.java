package personal.mbbibbo.screenfilter;

/**
 * Same guard as TrainingWindowDismissTask: it only dismisses a popup that is still showing.
 */
class TrainingBothDismissTask implements Runnable {
    final EyeTrainingActivity activity;

    TrainingBothDismissTask(EyeTrainingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.popup != null && this.activity.popup.isShowing()) {
            this.activity.popup.dismiss();
        }
    }
}
