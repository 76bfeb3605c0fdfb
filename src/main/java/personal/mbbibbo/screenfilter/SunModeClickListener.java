/*
 * Click handler that moves the main screen to the sun schedule in three steps: it makes the
 * fragment's remote stop and mode calls, writes autoTurnOn and turnOn to Preferences, and then
 * brings the switch, the spinner, the radios and the visible views in line with what was stored.
 */
package personal.mbbibbo.screenfilter;

import android.view.View;

/**
 * Switches to the sunset/sunrise schedule. Remote modes are reset before storage is updated.
 */
class SunModeClickListener implements View.OnClickListener
{
  final MainFragment fragment;

  SunModeClickListener(MainFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v)
  {
    fragment.requestRemoteStop();
    fragment.setRemoteAlwaysMode(true);
    fragment.setRemoteOpacityMode(false);
    fragment.setRemoteFilterMode(false);

    // Loading first means the save below writes every other stored value back as it was read, so
    // only autoTurnOn and turnOn change.
    Preferences.load(fragment.activity);
    // Value 1 marks the sun schedule; UserTimerModeClickListener stores 2 for the user timer.
    Preferences.autoTurnOn = 1;
    // The filter is switched on or off at once, depending on whether isNightTime holds
    // for the stored sunset and sunrise times.
    Preferences.turnOn = fragment.isNightTime(Preferences.timeSunsetTurnOn, Preferences.timeSunriseTurnOff);
    Preferences.save(fragment.activity);
    // This call comes after the save, so autoTurnOn and turnOn are already written when it runs.
    fragment.setRemoteUserMode(true);

    // These refreshes follow the save, so any read of Preferences they make sees autoTurnOn = 1
    // and the new turnOn.
    fragment.updateSwitchState();
    fragment.refreshIntensitySpinner();

    fragment.setRemoteSunMode(false);
    // The radio buttons are not grouped, so each is set by hand to keep only the sun option
    // checked.
    fragment.sunRadio.setChecked(true);
    fragment.userRadio.setChecked(false);
    fragment.alwaysRadio.setChecked(false);
    fragment.disableRadio.setChecked(false);


    // The intensity and brightness cards are shown only while the schedule has the filter on.
    if (Preferences.turnOn)
    {
      fragment.middleCardView.setVisibility(View.VISIBLE);
      fragment.bottomCardView.setVisibility(View.VISIBLE);
    }
    else
    {
      fragment.middleCardView.setVisibility(View.GONE);
      fragment.bottomCardView.setVisibility(View.GONE);
    }

    // Unlike the two cards above, these four views are set the same way whatever turnOn holds.
    fragment.sunGraph.setVisibility(View.VISIBLE);
    fragment.userTimerLayout.setVisibility(View.GONE);
    fragment.alwaysGraph.setVisibility(View.GONE);
    fragment.onOffSwitch.setVisibility(View.VISIBLE);

  }
}
