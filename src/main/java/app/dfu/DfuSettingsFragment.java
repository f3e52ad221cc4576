package app.dfu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.ets.qsafe.id.can.R;

import no.nordicsemi.android.dfu.DfuSettingsConstants;

public class DfuSettingsFragment extends PreferenceFragmentCompat implements DfuSettingsConstants, SharedPreferences.OnSharedPreferenceChangeListener  {

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        if (b0 == null)
            throw new RuntimeException("This should be called after super.onCreate.");

        Context ctx = l();
        PreferenceScreen root = b0.g;
        PreferenceManager pmgr = b0;

        // Inflate the DFU settings and install them as the preference screen.
        pmgr.e = true;
        PreferenceScreen screen;
        final PreferenceInflater inflater = new PreferenceInflater(ctx, pmgr);
        XmlResourceParser parser = ctx.getResources().getXml(R.xml.settings_dfu);
        try {
            // The parser is closed in the finally block even when inflation throws.
            Preference rootNode = inflater.inflate(parser, root);
            screen = (PreferenceScreen) rootNode;
        } finally {
            parser.close();
        }
        screen.p(pmgr);

        SharedPreferences.Editor editor = pmgr.d;
        if (editor != null) {
            editor.apply();
        }
        boolean attached = false;
        pmgr.e = false;
        PreferenceManager pimgB = b0;
        // A screen is swapped in only when it differs from the current one, and only then is the
        // fragment marked as attached.
        if (screen != pimgB.g) {
            if (pimgB.g != null) {
                pimgB.g.t();
            }
            pimgB.g = screen;
            attached = true;
        }

        if (attached) {
            d0 = true;
            // The hasMessages check keeps more than one message 1 from being queued.
            if (e0 && !g0.hasMessages(1)) {
                g0.obtainMessage(1).sendToTarget();
            }
        }

        updateUserNameSummary();
        updatePasswordSummary();
    }

    public final void updatePasswordSummary() {
        PreferenceScreen screen = b0.g;

        EditTextPreference passwordPrefs = (EditTextPreference)b("settings_password");
        if (passwordPrefs != null) {
            passwordPrefs.Y =  new EditTextPreference.a() {
            };
        }

        // Show the password as a row of asterisks.
        int len = passwordPrefs.X.length();
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < len; i++) {
            stars.append("*");
        }
        String summary = stars.toString();
        screen.I("settings_password").F(summary);
    }

    public final void updateUserNameSummary() {
        PreferenceScreen screen = b0.g;
        boolean modified = screen.F;
        if (modified) {
            screen.F = false;
            screen.m();
        }
        // "abc" is shown when no user name is stored.
        String value = b0.b().getString("settings_user_name", "abc");
        screen.I("settings_user_name").F(value);
    }

    // Stops listening for preference changes.
    @Override
    public void f0() {
        I = true;
        b0.g.i().unregisterOnSharedPreferenceChangeListener(this);
    }

    // Starts listening for preference changes.
    @Override
    public void j0() {
        I = true;
        // Kept paired with the unregister call above on the same preferences object, so the
        // listener is removed from where it was added.
        b0.g.i().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        b0.b();

        // Only the two keys that have summaries are handled; changes to other keys are ignored.
        if ("settings_user_name".equals(key)) {
            updateUserNameSummary();
        } else if ("settings_password".equals(key)) {
            updatePasswordSummary();
        }
    }

}
