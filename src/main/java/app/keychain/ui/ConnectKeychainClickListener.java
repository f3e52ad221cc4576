/*
 * Dialog button handler that removes the page's keychain and navigates back, but only when the
 * page reports the device as ready. Otherwise it posts an out-of-range ErrorMessage on the default
 * EventBus for any subscriber that shows errors.
 */
package app.keychain.ui;

import android.content.DialogInterface;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.events.ErrorMessage;
import com.brinovio.canblu.view.pages.fobs.KeychainPage;

import org.greenrobot.eventbus.EventBus;

public final class ConnectKeychainClickListener implements DialogInterface.OnClickListener {
    public final KeychainPage page;

    public ConnectKeychainClickListener(final KeychainPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        KeychainPage page = this.page;
        if (page.getDeviceReady()) {
            KeychainPage.Companion.removeKeychainAndNavigateBack(page);
        } else {
            EventBus.getDefault().post(new ErrorMessage(R.string.error_device_not_in_range));
        }
    }
}
