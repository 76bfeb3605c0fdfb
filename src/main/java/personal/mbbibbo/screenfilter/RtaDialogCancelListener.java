package personal.mbbibbo.screenfilter;

import android.content.DialogInterface;

/**
 * Handles the dialog's neutral button by dismissing the dialog and nothing more; no setting is
 * saved.
 */
class RtaDialogCancelListener implements DialogInterface.OnClickListener {

  final RtaDialogFragment dialog;

  RtaDialogCancelListener(RtaDialogFragment dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    dialog.dismiss();
  }
}
