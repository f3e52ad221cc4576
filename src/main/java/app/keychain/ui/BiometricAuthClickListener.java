/*
 * Handles a dialog button by starting authentication on the page's BiometricPrompt. It builds a
 * prompt that requires confirmation, uses the authorization title and allows the device
 * credential, then pauses the main activity's auto-connect. The result arrives through the
 * prompt's own callback, not here.
 */
package app.keychain.ui;

import androidx.biometric.BiometricManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.biometric.BiometricPrompt;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.fobs.KeychainPage;

import app.ui.main.tasks.MainActivityCallbacks;

public final class BiometricAuthClickListener implements DialogInterface.OnClickListener {
    public final KeychainPage page;

    public BiometricAuthClickListener(final KeychainPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        KeychainPage page = this.page;
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setConfirmationRequired(true);
        Context context = page.getContext();
        String title;
        // A detached page has no context, so the title falls back to an empty string instead of
        // failing the lookup.
        if (context == null || (title = context.getString(R.string.page_settings_authorization_title)) == null) {
            title = "";
        }
        builder.setTitle(title);
        // newer Android versions take the device credential as an authenticator flag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        } else {
            builder.setDeviceCredentialAllowed(true);
        }
        BiometricPrompt.PromptInfo promptInfo = builder.build();
        MainActivityCallbacks callbacks = page.getMainActivity();
        if (callbacks != null) {
            // Auto-connect is paused before authenticate is called; a missing activity or prompt
            // skips that step silently.
            callbacks.pauseAutoConnect();
        }
        BiometricPrompt prompt = page.biometricPrompt;
        if (prompt != null) {
            prompt.authenticate(promptInfo);
        }
    }
}
