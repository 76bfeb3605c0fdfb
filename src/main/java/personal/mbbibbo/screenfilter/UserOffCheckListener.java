/*
 * Check-box listener that stores userTimerOff, enables the off time button only while the box is
 * checked, and then makes one remote call on the fragment: setRemoteEnabled(false) when checked,
 * setRemoteFilterMode(false) when unchecked.
 */
package personal.mbbibbo.screenfilter;

import android.widget.CompoundButton;

/**
 * The user timer's "off" check box: stores userTimerOff, enables its time button, and arms or
 * cancels the service's user-off alarm.
 */
class UserOffCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MainFragment fragment;

    UserOffCheckListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Loaded before the change, so the save writes the other stored values back as they were
        // read.
        Preferences.load(fragment.activity);
        Preferences.userTimerOff = isChecked;
        Preferences.save(fragment.activity);

        fragment.userOffButton.setEnabled(isChecked);
        if (isChecked) {
            fragment.setRemoteEnabled(false);
        } else {
            fragment.setRemoteFilterMode(false);
        }
    }
}
