/*
 * Runnable that closes EyeTrainingActivity's popup; it skips the call when no popup is set or it
 * is already closed, such as after a manual close.
 */
package personal.mbbibbo.screenfilter;

class TrainingDismissTask implements Runnable {
    final EyeTrainingActivity activity;

    TrainingDismissTask(EyeTrainingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.popup != null && this.activity.popup.isShowing()) {
            this.activity.popup.dismiss();
        }
    }
}
