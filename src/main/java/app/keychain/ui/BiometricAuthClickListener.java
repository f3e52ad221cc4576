package app.keychain.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.biometric.BiometricPrompt;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.fobs.KeychainPage;

import app.ui.main.tasks.MainActivityCallbacks;

/**
 * Dialog button handler that builds the prompt options and shows the page's biometric prompt.
 */
public final class BiometricAuthClickListener implements DialogInterface.OnClickListener {
    public final KeychainPage page;

    public BiometricAuthClickListener(final KeychainPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        KeychainPage page = this.page;
        BiometricPrompt.d.a builder = new BiometricPrompt.d.a();
        builder.c = true;
        Context context = page.l();
        String title;
        // A missing context or string falls back to an empty title rather than null.
        if (context == null || (title = context.getString(R.string.page_settings_authorization_title)) == null) {
            title = "";
        }
        builder.a_3 = title;
        // newer Android versions take the device credential as an authenticator flag
        if (Build.VERSION.SDK_INT > 29) {
            builder.e = 32768;
        } else {
            builder.d = true;
        }
        BiometricPrompt.d promptInfo = builder.a();
        // Callbacks hear that authentication started before the prompt is shown. They hear it even
        // when the page has no prompt.
        MainActivityCallbacks callbacks = page.callbacks;
        if (callbacks != null) {
            callbacks.onAuthenticationStarted();
        }
        BiometricPrompt prompt = page.biometricPrompt;
        if (prompt != null) {
            prompt.a(promptInfo);
        }
    }
}
