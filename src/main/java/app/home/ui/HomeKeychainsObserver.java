/*
 * Refreshes the home page's circular keychain view and its service-mode label on each new CANbus
 * state. On every change, both views are found again through the page's current view. The state's
 * keychain map is filtered down to keychains whose state is not UNKNOWN. That list goes to the
 * circular view together with the service-mode flag. The label's visibility comes from the state's
 * service-mode value or, when that is not on, from the shared app preferences.
 */
package app.home.ui;

import android.view.View;
import android.widget.TextView;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.data.Keychain;
import com.brinovio.canblu.bluetooth.data.KeychainState;
import com.brinovio.canblu.view.components.circular_view.CircularKeychainView;
import com.brinovio.canblu.view.pages.home.HomePage;

import androidx.lifecycle.Observer;

import app.canbus.control.CanbusState;
import app.prefs.AppPrefs;
import com.brinovio.canblu.config.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the page instead of its views, so every change looks the views up against the page's
 * current view hierarchy.
 */
public final class HomeKeychainsObserver implements Observer<CanbusState> {
    public final HomePage page;

    public HomeKeychainsObserver(final HomePage page) {
        this.page = page;
    }

    @Override
    public final void onChanged(final CanbusState obj) {
        HomePage page = this.page;
        CanbusState state = obj;
        View view = page.getView();
        View keychainsView;
        if (view == null) {
            keychainsView = null;
        } else {
            keychainsView = view.findViewById(R.id.pageHomeKeychains);
        }
        CircularKeychainView circularView = (CircularKeychainView) keychainsView;
        // keychains in an unknown state are not shown
        ArrayList<Keychain> known = new ArrayList<>();
        for (Object value : state.getKeychains().values()) {
            Keychain keychain = (Keychain) value;
            if (keychain.getKeychainState() != KeychainState.UNKNOWN) {
                known.add(keychain);
            }
        }
        List<Keychain> keychains = known;
        // Boolean.TRUE.equals treats a null service-mode value as false, so an unset flag counts
        // as off.
        boolean serviceMode = Boolean.TRUE.equals(state.getServiceMode());
        circularView.updateKeychains(keychains, serviceMode, false);
        // The label shows if the state reports service mode on. Otherwise it shows only when prefs
        // exist and enableServiceBoot is false (app switched off), so missing prefs hide it.
        boolean showServiceMode = true;
        if (!Boolean.TRUE.equals(state.getServiceMode())) {
            AppPrefs prefs = App.prefs;
            if (prefs == null || prefs.getEnableServiceBoot()) {
                showServiceMode = false;
            }
        }
        View pageView = page.getView();
        ((TextView) (pageView != null ? pageView.findViewById(R.id.pageHomeServiceModeOn) : null))
                .setVisibility(showServiceMode ? View.VISIBLE : View.GONE);
    }
}
