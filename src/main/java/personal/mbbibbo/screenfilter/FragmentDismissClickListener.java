package personal.mbbibbo.screenfilter;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Closes one of EyeRelaxFragment's sample popups when its close button is clicked, as
 * TrainingDismissClickListener does for the training screen's popup.
 */
class FragmentDismissClickListener implements View.OnClickListener {
    final PopupWindow popup;

    FragmentDismissClickListener(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
