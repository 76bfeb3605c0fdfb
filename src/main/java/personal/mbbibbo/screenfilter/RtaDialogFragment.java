/*
 * Builds an alert dialog with an icon, title and message. Its positive button goes to
 * RtaDialogOkListener and its neutral button to RtaDialogCancelListener.
 */
package personal.mbbibbo.screenfilter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class RtaDialogFragment extends DialogFragment
{
  static int instanceCount = 0;

  /**
   * The int argument is not passed on, and each call returns a fresh fragment with no arguments.
   */
  public static RtaDialogFragment newInstance(int unused)
  {
    return new RtaDialogFragment();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.notification_new_icon)
            .setTitle(R.string.rta_dialog_title)
            .setMessage(R.string.rta_dialog_message)
            .setPositiveButton(R.string.rta_dialog_ok, new RtaDialogOkListener(this))
            .setNeutralButton(R.string.rta_dialog_cancel, new RtaDialogCancelListener(this)).create();
  }
}
