package personal.mbbibbo.screenfilter;

import android.widget.CompoundButton;

/**
 * The on/off switch. It stores turnOn and has the service redraw the overlay (shown or removed,
 * with the animation). updateSwitchState sets the switch from the stored value, so a change it
 * makes lands here with that same value.
 */
class OnOffCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MainFragment fragment;

    OnOffCheckListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.load(fragment.activity);
        Preferences.turnOn = isChecked;
        Preferences.save(fragment.activity);

        fragment.setRemoteSunMode(true);
        fragment.updateCardVisibility();
    }
}
