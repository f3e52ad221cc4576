/*
 * Keeps the keychain page in step with each CANbus state. It copies the readiness flag and the
 * main control info onto the page. It then looks up the shown keychain by MAC address in the
 * state's keychain map. A match replaces the page's keychain and refreshes the details; no match
 * leaves the page.
 */
package app.keychain.ui;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.bluetooth.data.Keychain;
import com.brinovio.canblu.view.pages.fobs.KeychainPage;

import androidx.lifecycle.Observer;

import app.canbus.control.CanbusState;

import java.util.Objects;

public final class KeychainStateObserver implements Observer<CanbusState> {
    public final KeychainPage page;

    public KeychainStateObserver(final KeychainPage page) {
        this.page = page;
    }

    @Override
    public final void onChanged(final CanbusState obj) {
        KeychainPage page = this.page;
        CanbusState state = obj;
        page.setDeviceReady(state.isReady());
        page.setDeviceInfo(state.getMainControl());
        Keychain match = null;
        for (Object value : state.getKeychains().values()) {
            Keychain candidate = (Keychain) value;
            // A null MAC on the page's keychain never matches, even against a candidate whose MAC
            // is also null, since Objects.equals alone would treat two nulls as equal.
            if (Objects.equals(candidate.getMacAddress(), page.keychain.getMacAddress())
                    && page.keychain.getMacAddress() != null) {
                match = candidate;
                break;
            }
        }
        if (match == null) {
            // the shown keychain is no longer known, leave the page
            NavController controller = NavHostFragment.findNavController(page);
            controller.navigateUp();
        } else {
            page.keychain = match;
            page.refreshDetails();
        }
    }
}
