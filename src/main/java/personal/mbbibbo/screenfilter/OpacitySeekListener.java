/*
 * Stores seek-bar progress as the opacity setting, switches remote sun mode off and shows the
 * value as a percent label.
 */
package personal.mbbibbo.screenfilter;

import android.widget.SeekBar;

class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener
{
  final MainFragment fragment;

  OpacitySeekListener(MainFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    Preferences.load(fragment.activity);
    Preferences.opacity = progress;
    Preferences.save(fragment.activity);

    fragment.setRemoteSunMode(false);
    // Progress 40 shows as "40%".
    fragment.opacityPercent.setText(progress + "%");
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {}
}
