/*
 * Connects the PIN programming dialog's OK button to the device state and the settings page. A
 * ready state sends the value of ProgramNumber.REMOVE_PINCODE through the page's main activity
 * callbacks; otherwise an error event goes out on the default EventBus.
 */
package app.canbus.client.ui.pages.settings;

import android.content.DialogInterface;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.communication.commands.ProgramNumber;
import com.brinovio.canblu.bluetooth.events.ErrorMessage;
import com.brinovio.canblu.view.pages.settings.SettingsPage;

import app.canbus.control.CanbusState;
import app.ui.main.tasks.MainActivityCallbacks;

import org.greenrobot.eventbus.EventBus;

/**
 * Positive button of the PIN programming dialog: the main control runs its PIN code program
 * number, if it is still ready when the button is pressed.
 */
public final class PinProgrammingClickListener implements DialogInterface.OnClickListener {
    public final CanbusState state;
    public final SettingsPage page;

    public PinProgrammingClickListener(CanbusState state, SettingsPage page) {
        this.state = state;
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Readiness is read again at click time, since the dialog may stay open for a while.
        if (state.isReady()) {
            MainActivityCallbacks main = page.getMainActivity();
            // A ready state with no main activity set sends nothing and posts no error.
            if (main != null) {
                main.runProgramNumber(ProgramNumber.REMOVE_PINCODE.getValue());
            }
        } else {
            // Subscribers to ErrorMessage decide how the not-in-range text is shown; in this
            // branch no command is sent.
            EventBus.getDefault().post(new ErrorMessage(R.string.error_device_not_in_range));
        }
    }
}
