package personal.mbbibbo.screenfilter;

/**
 * The isShowing check skips a popup that is already closed.
 */
class TrainingDismissTask implements Runnable {
    final EyeTrainingActivity activity;

    TrainingDismissTask(EyeTrainingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.popupWindow != null && this.activity.popupWindow.isShowing()) {
            this.activity.popupWindow.dismiss();
        }
    }
}
