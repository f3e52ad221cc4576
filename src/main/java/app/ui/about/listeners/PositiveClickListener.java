/*
 * Dialog button handler that runs a stored no-argument callback when clicked. It ignores which
 * dialog and which button fired it.
 */
package app.ui.about.listeners;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
  public final Function0<Unit> onPositiveButtonClick;

  public PositiveClickListener(Function0<Unit> onPositiveButtonClick) {
    this.onPositiveButtonClick = onPositiveButtonClick;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    onPositiveButtonClick.invoke();
  }
}
