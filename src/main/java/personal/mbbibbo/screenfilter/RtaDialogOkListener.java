package personal.mbbibbo.screenfilter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK opens the app's page in the store, then dismisses the dialog.
 */
class RtaDialogOkListener implements DialogInterface.OnClickListener {

  final RtaDialogFragment dialog;

  RtaDialogOkListener(RtaDialogFragment dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    // The package name is read through the fragment's activity, so the fragment must still be
    // attached when the click arrives, or getActivity() returns null.
    String packageName = dialog.getActivity().getPackageName();
    dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    dialog.dismiss();
  }
}
