/*
 * Reacts to the outcome of a biometric prompt on the keychain page. An error from cancelling, a
 * missing device credential or missing biometrics opens a confirmation dialog when the device has
 * no lock, and hides the page dialog otherwise. A successful authentication removes the keychain
 * and navigates back, or posts an error event.
 */
package app.keychain.ui

import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Context.KEYGUARD_SERVICE
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.events.ErrorMessage
import com.brinovio.canblu.view.pages.fobs.KeychainPage
import org.greenrobot.eventbus.EventBus

class BiometricCallback(private val page: KeychainPage) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // Only these three codes can lead to the confirmation dialog; every other error code falls
        // through and hides the page dialog.
        when (errorCode) {
            BiometricPrompt.ERROR_USER_CANCELED,
            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL,
            BiometricPrompt.ERROR_NO_BIOMETRICS, -> {
                val deviceSecured = isDeviceSecured(page.context)

                // The early return keeps the page dialog in place while the confirmation dialog is
                // showing.
                if (!deviceSecured) {
                    AlertDialog.Builder(page.context, R.style.CustomAlertDialog)
                        .setMessage(R.string.info_sensitive_request)
                        .setPositiveButton(R.string.common_ok, ConnectKeychainClickListener(page))
                        .setNegativeButton(R.string.common_cancel, EmptyDialogClickListener.INSTANCE)
                        .show()
                    return
                }
            }

        }
        // Reached for any other error code, and for the three codes above when the device is
        // secured.
        page.dialog?.hide()
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        // Success completes only while the device is ready; otherwise an out-of-range error is
        // posted.
        if (page.deviceReady) KeychainPage.removeKeychainAndNavigateBack(page)
        else EventBus.getDefault().post(
            ErrorMessage(
                R.string.error_device_not_in_range
            )
        )
    }

}

/** The device-lock check of the key page's and the menu's prompt callbacks. */
fun isDeviceSecured(context: Context?): Boolean = context?.let {
    // True when weak biometrics can authenticate or the keyguard reports a secure lock; a null
    // context yields true.
    BiometricManager.from(it).canAuthenticate(
        BiometricManager.Authenticators.BIOMETRIC_WEAK
    ) == BiometricManager.BIOMETRIC_SUCCESS ||
            (it.getSystemService(KEYGUARD_SERVICE) as KeyguardManager)
                .isDeviceSecure
} ?: true
