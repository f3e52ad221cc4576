/*
 * Dialog click handler that does nothing. The alert dialog still closes after the click.
 */
package app.ui.about.listeners;

import android.content.DialogInterface;

public final class OkDialogListener implements DialogInterface.OnClickListener {
  public static final OkDialogListener INSTANCE = new OkDialogListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
