/*
 * Handles the intensity spinner. A selection stores its position with a matching multiplier,
 * recolours the spinner's shown text for the colour theme and switches remote sun mode off. Losing
 * the selection only recolours.
 */
package personal.mbbibbo.screenfilter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
  final MainFragment fragment;

  SpinnerSelectionListener(MainFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    Preferences.load(fragment.activity);
    // The position is stored as given even outside 0–2. There the switch leaves the multiplier at
    // its loaded value.
    Preferences.filterIntensityMultiplierIndex = position;

    // Position 1, for example, stores 1.2.
    switch (position)
    {
      case 0:
          Preferences.filterIntensityMultiplier = 1.0F;
        break;
      case 1:
        Preferences.filterIntensityMultiplier = 1.2F;
        break;
      case 2:
        Preferences.filterIntensityMultiplier = 1.4F;

    }

    Preferences.save(fragment.activity);

    // Rereads what was just committed, so the theme index below comes from storage.
    Preferences.load(fragment.activity);
    // Theme 1 uses black text and theme 2 white. Theme 3 picks by isNightTime with the
    // sunset and sunrise times. Any other theme leaves the colour alone.
    switch (Preferences.colorThemeIndex)
    {
      default:
        break;
      case 1:
        // getChildAt(0) is the view showing the current item and can be null before layout. The
        // cast needs the adapter's item views to be TextViews.
        if (parent.getChildAt(0) != null)
          ((TextView)parent.getChildAt(0)).setTextColor(fragment.getResources().getColor(R.color.black));
        break;
      case 2:
        if (parent.getChildAt(0) != null)
          ((TextView)parent.getChildAt(0)).setTextColor(fragment.getResources().getColor(R.color.white));
        break;
      case 3:
        long sunrise = Preferences.timeSunriseTurnOff;
        long sunset = Preferences.timeSunsetTurnOn;
        // The arguments go sunset first, then sunrise, the same order SunModeClickListener
        // uses.
        if (!fragment.isNightTime(sunset, sunrise))
        {
          if (parent.getChildAt(0) != null)
            ((TextView)parent.getChildAt(0)).setTextColor(fragment.getResources().getColor(R.color.black));
        }
        else if (parent.getChildAt(0) != null)
          ((TextView)parent.getChildAt(0)).setTextColor(fragment.getResources().getColor(R.color.white));
        break;
    }
    // Runs only after the new multiplier is saved.
    fragment.setRemoteSunMode(false);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
    // Leaves the stored multiplier and index untouched and only recolours.
    Preferences.load(fragment.activity);
    switch (Preferences.colorThemeIndex)
    {
      default:
        break;
      case 1:
        if (parent.getChildAt(0) != null)
          ((TextView)parent.getChildAt(0)).setTextColor(fragment.getResources().getColor(R.color.black));
        break;
      case 2:
        if (parent.getChildAt(0) != null)
          ((TextView)parent.getChildAt(0)).setTextColor(fragment.getResources().getColor(R.color.white));
        break;
      case 3:
        long sunrise = Preferences.timeSunriseTurnOff;
        long sunset = Preferences.timeSunsetTurnOn;
        if (!fragment.isNightTime(sunset, sunrise))
        {
          if (parent.getChildAt(0) != null)
            ((TextView)parent.getChildAt(0)).setTextColor(fragment.getResources().getColor(R.color.black));
        }
        else if (parent.getChildAt(0) != null)
          ((TextView)parent.getChildAt(0)).setTextColor(fragment.getResources().getColor(R.color.white));
        break;
    }
  }
}
