/*
 * Keeps the auto-brightness switch and the stored brightnessAuto flag in step. A change starts or
 * stops auto brightness only when the new state differs from the stored flag. A repeat event with
 * the same value only refreshes the brightness seek bar.
 */
package personal.mbbibbo.screenfilter;

import android.util.Log;
import android.widget.CompoundButton;

class AutoBrightnessCheckListener implements CompoundButton.OnCheckedChangeListener
{
  final MainFragment fragment;

  AutoBrightnessCheckListener(MainFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    if (isChecked)
    {
      // Reloading first compares against the stored flag rather than a stale in-memory copy, and
      // keeps every other setting intact for the save below.
      Preferences.load(fragment.activity);
      if (Preferences.brightnessAuto == false)
      {
        Log.i("MainFragment", "onCheckChanged(auto_brightness), isChecked=" + isChecked + ", Preference.brightness_auto=false");

        // Auto brightness is started before the flag is written, and the same order is used for
        // stopping below.
        fragment.startAutoBrightness();
        Preferences.brightnessAuto = true;
        Preferences.save(fragment.activity);

      }

      fragment.updateBrightnessSeek();
    }
    else if (!isChecked)
    {
      Preferences.load(fragment.activity);
      if (Preferences.brightnessAuto == true)
      {
        Log.i("MainFragment", "onCheckChanged(auto_brightness), isChecked=" + isChecked + ", Preference.brightness_auto=true");

        fragment.stopAutoBrightness();
        Preferences.brightnessAuto = false;
        Preferences.save(fragment.activity);

      }

      fragment.updateBrightnessSeek();
    }
  }
}
