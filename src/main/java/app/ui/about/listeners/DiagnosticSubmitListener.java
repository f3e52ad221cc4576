/*
 * Handles the positive button of the diagnostic dialog. It reads the subject and description
 * fields from the inflated dialog view, stores both strings on the page, and only then runs the
 * supplied callback.
 */
package app.ui.about.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.app.AboutAppPage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DiagnosticSubmitListener implements DialogInterface.OnClickListener {
  public final AboutAppPage page;
  public final View dialogView;
  public final Function0<Unit> onPositiveButtonClick;

  public DiagnosticSubmitListener(AboutAppPage page, View dialogView, Function0<Unit> onPositiveButtonClick) {
    this.page = page;
    this.dialogView = dialogView;
    this.onPositiveButtonClick = onPositiveButtonClick;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    page.diagnosticSubject = ((EditText) dialogView.findViewById(R.id.diagnosticSubjectEditText)).getText().toString();
    page.diagnosticDescription = ((EditText) dialogView.findViewById(R.id.diagnosticDescriptionEditText)).getText().toString();
    // Runs only after both fields are stored, so the callback reads the text just entered. Empty
    // fields give empty strings.
    onPositiveButtonClick.invoke();
  }
}
