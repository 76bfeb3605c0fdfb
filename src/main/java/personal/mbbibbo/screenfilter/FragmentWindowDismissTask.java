/*
 * Runnable that EyeRelaxFragment posts with a delay; when run, it closes window_popup, or does
 * nothing if the field is unset.
 */
package personal.mbbibbo.screenfilter;

class FragmentWindowDismissTask implements Runnable {
    final EyeRelaxFragment fragment;

    FragmentWindowDismissTask(EyeRelaxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.window_popup != null) {
            this.fragment.window_popup.dismiss();
        }
    }
}
