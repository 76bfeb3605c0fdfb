package personal.mbbibbo.screenfilter;

/** Notification method layout: both sound and window style */
class FragmentBothDismissTask implements Runnable {
    /**
     * Posted 2000 ms after both_popup is shown. It closes whichever popup the field holds when it
     * runs.
     */
    final EyeRelaxFragment fragment;

    FragmentBothDismissTask(EyeRelaxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.both_popup != null) {
            this.fragment.both_popup.dismiss();
        }
    }
}
