/*
 * On API level M and above, a click opens the system screen for letting this package modify system
 * settings. The result returns to the activity with request code 2, and on older levels nothing
 * happens.
 */
package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

class WriteSettingsClickListener implements View.OnClickListener
{
  final PermissionSettingsActivity activity;

  WriteSettingsClickListener(PermissionSettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
      activity.startActivityForResult(intent, 2);
    }
  }
}
