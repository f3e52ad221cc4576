/*
 * On dialog confirm, saves the text typed in the input field as the page keychain's custom name in
 * the keychain preferences. It then refreshes the page details.
 */
package app.keychain.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.brinovio.canblu.bluetooth.data.Keychain;
import com.brinovio.canblu.view.pages.fobs.KeychainPage;

import app.prefs.AppPrefs;
import com.brinovio.canblu.config.App;

public final class RenameKeychainListener implements DialogInterface.OnClickListener {
    public final KeychainPage page;
    public final EditText input;

    public RenameKeychainListener(final KeychainPage page, final EditText input) {
        this.page = page;
        this.input = input;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        AppPrefs prefs = App.prefs;
        if (prefs != null) {
            Keychain keychain = this.page.keychain;
            String macAddress = keychain.getMacAddress();
            // An empty field stores an empty string rather than removing the saved name.
            String name = this.input.getText().toString();
            // the custom name is stored under the keychain's MAC address
            prefs.getKeychainPrefs().edit().putString(macAddress, name).commit();
        }
        // Runs even when prefs are null and nothing was saved.
        this.page.refreshDetails();
    }
}
