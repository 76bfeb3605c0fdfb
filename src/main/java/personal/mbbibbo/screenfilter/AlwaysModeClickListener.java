/*
 * Handles a click that switches the fragment to its always mode. It sets the remote flags so only
 * always mode is on, stores autoTurnOn 3 and turnOn true, and requests a start. It then checks
 * only the always radio and leaves just the bottom card and the refreshed always graph shown.
 */
package personal.mbbibbo.screenfilter;

import android.view.View;

class AlwaysModeClickListener implements View.OnClickListener {
    final MainFragment fragment;

    AlwaysModeClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setRemoteAlwaysMode(true);
        fragment.setRemoteOpacityMode(false);
        fragment.setRemoteFilterMode(false);

        // Loading first refreshes the static Preferences fields, so save writes back the current
        // values with only these two changed.
        Preferences.load(fragment.activity);
        Preferences.autoTurnOn = 3;
        Preferences.turnOn = true;
        Preferences.save(fragment.activity);

        fragment.updateSwitchState();
        fragment.refreshIntensitySpinner();

        fragment.setRemoteSunMode(false);
        fragment.requestRemoteStart();

        fragment.initChartSeries();
        fragment.onOffSwitch.setChecked(true);
        fragment.sunRadio.setChecked(false);
        fragment.userRadio.setChecked(false);
        fragment.alwaysRadio.setChecked(true);
        fragment.disableRadio.setChecked(false);

        fragment.sunGraph.setVisibility(View.GONE);
        fragment.userTimerLayout.setVisibility(View.GONE);
        fragment.middleCardView.setVisibility(View.GONE);
        fragment.bottomCardView.setVisibility(View.VISIBLE);
        fragment.alwaysGraph.setVisibility(View.VISIBLE);
        fragment.alwaysGraph.refresh();
        fragment.onOffSwitch.setVisibility(View.GONE);
    }
}
