package personal.mbbibbo.screenfilter;

import android.view.View;

/**
 * Switches to mode 4, manual: every mode's alarm is cancelled and only the on/off switch decides.
 */
class DisableClickListener implements View.OnClickListener {
    final MainFragment fragment;

    DisableClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The service cancels each alarm only while the old mode is still stored, so these run
        // before autoTurnOn changes.
        fragment.requestRemoteStop();
        fragment.setRemoteAlwaysMode(true);
        fragment.setRemoteOpacityMode(false);
        fragment.setRemoteFilterMode(false);

        Preferences.load(fragment.activity);
        Preferences.autoTurnOn = 4;
        Preferences.save(fragment.activity);

        fragment.updateSwitchState();
        fragment.refreshIntensitySpinner();

        fragment.setRemoteSunMode(false);
        fragment.sunRadio.setChecked(false);
        fragment.userRadio.setChecked(false);
        fragment.alwaysRadio.setChecked(false);
        fragment.disableRadio.setChecked(true);

        fragment.sunGraph.setVisibility(View.GONE);
        fragment.userTimerLayout.setVisibility(View.GONE);
        fragment.alwaysGraph.setVisibility(View.GONE);
        fragment.onOffSwitch.setVisibility(View.VISIBLE);
        fragment.updateCardVisibility();
    }
}
