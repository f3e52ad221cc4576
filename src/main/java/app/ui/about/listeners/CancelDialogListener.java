package app.ui.about.listeners;

import android.content.DialogInterface;

/**
 * Stateless, so the single INSTANCE is shared by all dialogs.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
  public static final CancelDialogListener INSTANCE = new CancelDialogListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Nothing to do, the dialog is just closed.
  }
}
