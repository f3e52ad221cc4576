/*
 * Shows the DFU settings screen and keeps the summaries of the user name and password entries in
 * step with their stored values. Both summaries are filled once when the preferences are created.
 * After that, onSharedPreferenceChanged refreshes them, but it only fires between onResume and
 * onPause, because that is when the fragment is registered as a listener. The password entry is
 * shown as asterisks and is edited through a password-type text field.
 */
package app.dfu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ets.qsafe.id.can.R;

import no.nordicsemi.android.dfu.DfuSettingsConstants;

public class DfuSettingsFragment extends PreferenceFragmentCompat implements DfuSettingsConstants, SharedPreferences.OnSharedPreferenceChangeListener  {

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        // Inflate the DFU settings and install them as the preference screen.
        setPreferencesFromResource(R.xml.settings_dfu, rootKey);

        updateUserNameSummary();
        updatePasswordSummary();
    }

    /**
     * Each run installs the bind listener again, so the dialog's EditText masks its input, and
     * then rewrites the summary from the stored text.
     */
    public final void updatePasswordSummary() {
        PreferenceScreen screen = getPreferenceScreen();

        EditTextPreference passwordPrefs = (EditTextPreference)findPreference("settings_password");
        if (passwordPrefs != null) {
            passwordPrefs.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            });
        }

        // Show the password as a row of asterisks; before one is stored, the text is null.
        String password = passwordPrefs.getText();
        // For example, a stored text of length 5 gives a summary of five asterisks, and no stored
        // text gives an empty summary.
        int len = password != null ? password.length() : 0;
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < len; i++) {
            stars.append("*");
        }
        String summary = stars.toString();
        screen.findPreference("settings_password").setSummary(summary);
    }

    public final void updateUserNameSummary() {
        PreferenceScreen screen = getPreferenceScreen();
        // Reads straight from shared preferences, so when no user name is stored the summary shows
        // the default "abc".
        String value = getPreferenceManager().getSharedPreferences().getString("settings_user_name", "abc");
        screen.findPreference("settings_user_name").setSummary(value);
    }

    // Stops listening for preference changes.
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    // Starts listening for preference changes.
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored, so these two summaries are the only ones that refresh.
        if ("settings_user_name".equals(key)) {
            updateUserNameSummary();
        } else if ("settings_password".equals(key)) {
            updatePasswordSummary();
        }
    }

}
