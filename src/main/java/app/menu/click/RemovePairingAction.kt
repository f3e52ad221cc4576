/*
 * Asks for confirmation before the menu's pairing is removed. Yes starts the page's credential
 * prompt for REMOVE_PAIRING, whose callback leads to the removal; No closes the dialog and changes
 * nothing.
 */
package app.menu.click

import android.app.AlertDialog
import com.brinovio.canblu.view.pages.menu.BiometricRequest
import com.brinovio.canblu.view.pages.menu.MenuPage
import com.ets.qsafe.id.can.R

/**
 * Action of the menu's remove-pairing item: after Yes, the device credential is asked for, and
 * the page removes the pairing once it is given.
 */
class RemovePairingAction(private val page: MenuPage) : () -> Unit {

    override fun invoke() {
        AlertDialog.Builder(page.context, R.style.CustomAlertDialog)
            .setMessage(R.string.page_settings_remove_pairing)
            .setPositiveButton(
                R.string.common_yes,
                ConfirmPositiveClickListener { page.showBiometricPrompt(BiometricRequest.REMOVE_PAIRING) }
            )
            .setNegativeButton(R.string.common_no, DialogDismissClickListener.INSTANCE)
            .show()
    }
}
