/*
 * Shows a confirmation dialog about a technical problem on click. OK passes a ShowReportDialog
 * built for the same page to PositiveClickListener, which invokes it. Cancel uses the shared
 * CancelDialogListener and only closes the dialog.
 */
package app.ui.about.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.app.AboutAppPage;

public final class TechnicalProblemDialogListener implements View.OnClickListener {
  public final AboutAppPage page;

  public TechnicalProblemDialogListener(AboutAppPage page) {
    this.page = page;
  }

  @Override
  public final void onClick(View v) {
    ShowReportDialog dialogListener = new ShowReportDialog(page);
    new AlertDialog
      .Builder(page.getContext(), R.style.CustomAlertDialog)
      .setMessage(R.string.page_about_app_technical_problem_message)
      .setPositiveButton(R.string.common_ok, new PositiveClickListener(dialogListener))
      .setNegativeButton(R.string.common_cancel, CancelDialogListener.INSTANCE)
      .show();
  }
}
