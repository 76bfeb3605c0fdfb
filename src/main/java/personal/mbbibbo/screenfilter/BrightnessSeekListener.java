/*
 * Turns seek-bar progress into a stored brightness value offset by systemBrightnessMin, and
 * applies it to the screen only while turnOn is set.
 */
package personal.mbbibbo.screenfilter;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
  final MainFragment fragment;

  BrightnessSeekListener(MainFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    Preferences.load(fragment.activity);
    // With systemBrightnessMin 10 and progress 50, brightnessDigit becomes 60.
    Preferences.brightnessDigit = Preferences.systemBrightnessMin + progress;
    Preferences.save(fragment.activity);

    // Any bar movement also switches remote sun mode off.
    fragment.setRemoteSunMode(false);
    if (Preferences.turnOn)
    {
      fragment.setScreenBrightness(Preferences.brightnessDigit);
     fragment.saveScreenBrightness(Preferences.brightnessDigit);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {}
}
