/*
 * Lets the user continue without location. It records locationServiceStatus 2, opens
 * MainActivityMinimal and finishes the permission screen so Back does not return to it.
 */
package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.view.View;

class LocationSkipClickListener implements View.OnClickListener
{
  final PermissionLocationActivity activity;

  LocationSkipClickListener(PermissionLocationActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    // Loaded first so the save keeps every other stored setting.
    Preferences.load(activity.getApplicationContext());
    Preferences.locationServiceStatus = 2;
    Preferences.save(activity.getApplicationContext());

    activity.startActivity(new Intent(activity.getApplicationContext(), MainActivityMinimal.class));
    activity.finish();
  }
}
