/*
 * Positive-button handler for the power dialog that writes the percent held in a shared IntRef to
 * the app preferences.
 */
package app.menu.click;

import android.content.DialogInterface;

import app.prefs.AppPrefs;

import com.brinovio.canblu.config.App;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PowerConfirmClickListener implements DialogInterface.OnClickListener {
    private final Ref.IntRef powerPercent;

    public PowerConfirmClickListener(Ref.IntRef powerPercent) {
        this.powerPercent = powerPercent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPrefs prefs = App.prefs;
        // Throws if App.prefs is null. The value saved is whatever powerPercent.element holds when
        // OK is pressed, because the ref is shared with the dialog's seek-bar listener.
        Intrinsics.checkNotNull(prefs);
        // stores the power value in the preferences
        prefs.setAdvertisingPower(powerPercent.element);
    }
}
