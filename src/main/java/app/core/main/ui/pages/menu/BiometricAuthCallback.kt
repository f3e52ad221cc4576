/*
 * Turns the outcome of the menu's credential prompt into a call on MenuPage.handleRequest. Success
 * passes the pending request. An error either passes NONE or, when isDeviceSecured reports false,
 * opens a dialog whose buttons and dismiss listener act on the page.
 */
package app.core.main.ui.pages.menu

import android.app.AlertDialog
import androidx.biometric.BiometricPrompt
import app.keychain.ui.isDeviceSecured
import app.menu.click.ForgetPairingClickListener
import app.menu.click.MenuDismissListener
import app.menu.click.RetryConnectClickListener
import com.brinovio.canblu.view.pages.menu.BiometricRequest
import com.brinovio.canblu.view.pages.menu.MenuPage
import com.ets.qsafe.id.can.R

/**
 * Result of the menu's device-credential prompt: success runs the page's pending request.
 */
class BiometricAuthCallback(private val page: MenuPage) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // As on the keychain page: a device with no lock at all is asked whether to go on without
        // one; every other error ends the request.
        when (errorCode) {
            // Only these three codes can lead to the no-lock dialog; any other code, such as a
            // lockout, goes straight to NONE.
            BiometricPrompt.ERROR_USER_CANCELED,
            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL,
            BiometricPrompt.ERROR_NO_BIOMETRICS -> {
                val deviceSecured = isDeviceSecured(page.context)

                if (!deviceSecured) {
                    // OK runs the pending request, Cancel drops it; the dismiss clears it after
                    // either.
                    AlertDialog.Builder(page.context, R.style.CustomAlertDialog)
                        .setMessage(R.string.info_sensitive_request)
                        .setPositiveButton(R.string.common_ok, RetryConnectClickListener(page))
                        .setNegativeButton(R.string.common_cancel, ForgetPairingClickListener(page))
                        .setOnDismissListener(MenuDismissListener(page))
                        .show()
                    // Returning here skips the NONE call, so the request stays pending while the
                    // dialog is open.
                    return
                }
            }
        }
        // Reached for every other code and for a device that does have a lock; NONE ends the
        // request.
        page.handleRequest(BiometricRequest.NONE)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        page.handleRequest(page.pendingRequest)
    }
}
