/*
 * Connects the key programming dialog's OK button to the settings page: a click reads the page's
 * main activity callbacks and passes them the value of ProgramNumber.PROGRAM_REMOTE to run.
 */
package app.canbus.client.ui.pages.settings;

import android.content.DialogInterface;

import com.brinovio.canblu.bluetooth.communication.commands.ProgramNumber;
import com.brinovio.canblu.view.pages.settings.SettingsPage;

import app.ui.main.tasks.MainActivityCallbacks;

/**
 * Positive button of the key programming dialog: the main control runs its key programming
 * program number.
 */
public final class KeychainProgrammingClickListener implements DialogInterface.OnClickListener {
    public final SettingsPage page;

    public KeychainProgrammingClickListener(SettingsPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no mainActivity set nothing is sent.
        MainActivityCallbacks main = page.getMainActivity();
        if (main != null) {
            main.runProgramNumber(ProgramNumber.PROGRAM_REMOTE.getValue());
        }
    }
}
