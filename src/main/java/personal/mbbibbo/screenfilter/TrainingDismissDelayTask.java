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
        if (this.activity.popupWindow != null && this.activity.popupWindow.isShowing()) {
            this.activity.popupWindow.dismiss();
        }
    }
}
