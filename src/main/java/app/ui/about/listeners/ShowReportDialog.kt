/*
 * Opens the problem-report dialog on the About page, with an inflated form view and OK and Cancel
 * buttons. OK hands the form view and a SendDiagnosticsAction to DiagnosticSubmitListener.
 */
package app.ui.about.listeners

import android.app.AlertDialog
import android.content.Context.LAYOUT_INFLATER_SERVICE
import android.view.LayoutInflater
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.pages.app.AboutAppPage

/**
 * Show user report diagnostics dialog.
 */
class ShowReportDialog(private val page: AboutAppPage) : () -> Unit {

    override fun invoke() {


        // The action is built before the context check, but it only runs if the submit listener
        // invokes it.
        val actSendDiagnostics = SendDiagnosticsAction(page)

        // With no attached context nothing is shown and the call does nothing.
        page.context?.let {
            val dialogView = it.getSystemService(LAYOUT_INFLATER_SERVICE)
                .let { it as LayoutInflater }
                .inflate(R.layout.dialog_diagnostic_data, null)

            AlertDialog.Builder(it, R.style.CustomAlertDialog)
                .setMessage(R.string.page_about_app_report_problem)
                .setNegativeButton(R.string.common_cancel, OkDialogListener.INSTANCE)
                .setPositiveButton(
                    R.string.common_ok,
                    DiagnosticSubmitListener(page, dialogView, actSendDiagnostics)
                )
                .setView(dialogView)
                .show()
        }
    }
}
