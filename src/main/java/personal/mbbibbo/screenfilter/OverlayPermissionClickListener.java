/*
 * On click, opens the system screen where the user lets this package draw over other apps. The
 * outcome arrives in the activity's onActivityResult with request code 1.
 */
package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OverlayPermissionClickListener implements View.OnClickListener
{
  final PermissionOverlayActivity activity;

  OverlayPermissionClickListener(PermissionOverlayActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
    activity.startActivityForResult(intent, 1);
  }
}
