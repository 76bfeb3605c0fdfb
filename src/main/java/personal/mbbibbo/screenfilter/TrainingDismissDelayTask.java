package personal.mbbibbo.screenfilter;

/**
 * Same guard as TrainingDismissTask: it only dismisses a popup that is still showing.
 */
class TrainingDismissDelayTask implements Runnable {
    final EyeTrainingActivity activity;

    TrainingDismissDelayTask(EyeTrainingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.popup != null && this.activity.popup.isShowing()) {
            this.activity.popup.dismiss();
        }
    }
}
