/*
 * On click, asks the system for fine location permission, whether or not a rationale is due. The
 * answer reaches the activity's permission-result callback tagged with request code 9.
 */
package personal.mbbibbo.screenfilter;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class LocationPermissionClickListener implements View.OnClickListener
{
  final PermissionLocationActivity activity;

  LocationPermissionClickListener(PermissionLocationActivity activity)
  {
   this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION"))
      ActivityCompat.requestPermissions(activity, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 9);
    else {
      ActivityCompat.requestPermissions(activity, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 9);
    }
  }
}
