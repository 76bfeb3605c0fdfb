/*
 * Click handler that moves the main screen to the user timer: after the remote stop and mode calls
 * it stores autoTurnOn, makes one remote call for each timer that is enabled, refreshes the
 * switch, the time buttons and the spinner, and then sets the radios and views for this mode.
 */
package personal.mbbibbo.screenfilter;

import android.view.View;

/**
 * Switches to mode 2, the user timer. It stops the remote, stores autoTurnOn = 2, shows the timer
 * and both cards, and hides both graphs.
 */
class UserTimerModeClickListener implements View.OnClickListener {
    final MainFragment fragment;

    UserTimerModeClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The stop request comes before any mode change, the same order SunModeClickListener uses.
        fragment.requestRemoteStop();

        fragment.setRemoteAlwaysMode(true);
        fragment.setRemoteOpacityMode(false);
        fragment.setRemoteFilterMode(false);

        // Loading before the change means the save writes back the other stored values as they
        // were read.
        Preferences.load(fragment.activity);
        Preferences.autoTurnOn = 2;
        Preferences.save(fragment.activity);

        // An alarm is armed only for the timers the user has switched on.
        if (Preferences.userTimerOn) fragment.setRemoteDisableMode(false);
        if (Preferences.userTimerOff) fragment.setRemoteEnabled(false);

        // These refreshes follow the save, so any read of Preferences they make sees autoTurnOn =
        // 2.
        fragment.updateSwitchState();
        fragment.refreshTimeButtons();
        fragment.refreshIntensitySpinner();

        // The radios are set one by one, so userRadio ends up as the only one checked.
        fragment.setRemoteSunMode(false);
        fragment.sunRadio.setChecked(false);
        fragment.userRadio.setChecked(true);
        fragment.alwaysRadio.setChecked(false);
        fragment.disableRadio.setChecked(false);

        // Both cards are shown here whatever turnOn holds, unlike SunModeClickListener, which
        // hides them when turnOn is false.
        fragment.sunGraph.setVisibility(View.GONE);
        fragment.userTimerLayout.setVisibility(View.VISIBLE);
        fragment.middleCardView.setVisibility(View.VISIBLE);
        fragment.bottomCardView.setVisibility(View.VISIBLE);
        fragment.alwaysGraph.setVisibility(View.GONE);
        fragment.onOffSwitch.setVisibility(View.VISIBLE);
    }
}
