/*
 * Holds three no-argument actions for a settings page, and the id picks which one runs. Each
 * action first checks whether the CanbusState is ready. If it is not, the action posts the
 * device-not-in-range ErrorMessage to the default EventBus and does nothing else. When the state
 * is ready, id 0 shows a cancelable keychain programming dialog, id 2 shows a PIN programming
 * dialog whose confirm listener also receives the state, and id 1 asks the main activity to
 * reconnect if one is present. Ids other than 0, 1 and 2 throw NullPointerException.
 */
package unnamed;

import android.app.AlertDialog;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.events.ErrorMessage;
import com.brinovio.canblu.view.pages.settings.SettingsPage;

import app.canbus.control.CanbusState;
import app.ui.main.tasks.MainActivityCallbacks;
import app.canbus.client.ui.pages.settings.KeychainProgrammingCancelListener;
import app.canbus.client.ui.pages.settings.KeychainProgrammingClickListener;
import app.canbus.client.ui.pages.settings.PinProgrammingCancelListener;
import app.canbus.client.ui.pages.settings.PinProgrammingClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;

public final class SettingsPageLambda extends Lambda<Unit> implements Function0<Unit> {
    // Selects which of the merged lambda bodies runs.
    public final int id;
    /**
     * This is cast to CanbusState in every case, and readiness is read each time invoke runs, not
     * when the lambda is created.
     */
    public final Object state;
    public final Object page;

        public SettingsPageLambda(int id, Object state, Object page) {
        super(0);
        this.id = id;
        this.state = state;
        this.page = page;
    }

    @Override
    public final Unit invoke() {
        switch(this.id) {
            case 2 : {
            if (((CanbusState) this.state).isReady()) {
                SettingsPage sp = (SettingsPage) this.page;
                CanbusState it = (CanbusState) this.state;
                AlertDialog.Builder builder = new AlertDialog.Builder(sp.getContext(), R.style.CustomAlertDialog);
                builder.setCancelable(true);
                // Only the message differs from id 0: the title and the confirm button text are
                // the keychain programming ones. PinProgrammingClickListener receives both the
                // state and the page.
                builder.setMessage(R.string.page_settings_pin_programming_info).setTitle(R.string.page_settings_keychain_programming_title).setPositiveButton(R.string.page_settings_keychain_programming_button_text, new PinProgrammingClickListener(it, sp)).setNegativeButton(R.string.common_cancel, PinProgrammingCancelListener.INSTANCE).show();
            } else {
                EventBus.getDefault().post(new ErrorMessage(R.string.error_device_not_in_range));
            }

            return Unit.INSTANCE;
            }

            case 1 : {
            if (((CanbusState) this.state).isReady()) {
                SettingsPage sp2 = (SettingsPage) this.page;
                MainActivityCallbacks main = sp2.getMainActivity();
                if (main != null) {
                    // With no main activity the ready branch does nothing and posts no error.
                    main.reconnect();
                }
            } else {
                EventBus.getDefault().post(new ErrorMessage(R.string.error_device_not_in_range));
            }

            return Unit.INSTANCE;
            }

            case 0 : {
            if (((CanbusState) this.state).isReady()) {
                SettingsPage sp3 = (SettingsPage) this.page;
                AlertDialog.Builder builder2 = new AlertDialog.Builder(sp3.getContext(), R.style.CustomAlertDialog);
                builder2.setCancelable(true);
                // Unlike the PIN case, only the page goes to KeychainProgrammingClickListener.
                builder2.setMessage(R.string.page_settings_keychain_programming_info).setTitle(R.string.page_settings_keychain_programming_title).setPositiveButton(R.string.page_settings_keychain_programming_button_text, new KeychainProgrammingClickListener(sp3)).setNegativeButton(R.string.common_cancel, KeychainProgrammingCancelListener.INSTANCE).show();
            } else {
                EventBus.getDefault().post(new ErrorMessage(R.string.error_device_not_in_range));
            }

            return Unit.INSTANCE;
            }
        }
        throw null;
    }
}
