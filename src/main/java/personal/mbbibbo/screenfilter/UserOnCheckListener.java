/*
 * Check-box listener that stores userTimerOn, enables the on time button only while the box is
 * checked, and then makes one remote call on the fragment: setRemoteDisableMode(false) when
 * checked, setRemoteOpacityMode(false) when unchecked.
 */
package personal.mbbibbo.screenfilter;

import android.widget.CompoundButton;

/**
 * The user timer's "on" check box: stores userTimerOn, enables its time button, and arms or cancels
 * the service's user-on alarm.
 */
class UserOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MainFragment fragment;

    UserOnCheckListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Loaded before the change, so the save writes the other stored values back as they were
        // read.
        Preferences.load(fragment.activity);
        Preferences.userTimerOn = isChecked;
        Preferences.save(fragment.activity);

        fragment.userOnButton.setEnabled(isChecked);
        if (isChecked) {
            fragment.setRemoteDisableMode(false);
        } else {
            fragment.setRemoteOpacityMode(false);
        }
    }
}
