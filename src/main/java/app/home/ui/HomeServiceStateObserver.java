package app.home.ui;

import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.delegates.ServiceState;
import com.brinovio.canblu.view.components.circular_view.CircularKeychainView;
import com.brinovio.canblu.view.pages.home.HomePage;

import androidx.lifecycle.Observer;

/**
 * Pushes each service state into the home keychain view.
 */
public final class HomeServiceStateObserver implements Observer<ServiceState> {
    public final HomePage page;

    public HomeServiceStateObserver(final HomePage page) {
        this.page = page;
    }

    @Override
    public final void onChanged(final ServiceState obj) {
        HomePage page = this.page;
        final ServiceState state = obj;
        View view = page.getView();
        // Requires the page view and its keychains child, otherwise the next line throws.
        CircularKeychainView keychainsView = (CircularKeychainView) (view == null ? null
                : view.findViewById(R.id.pageHomeKeychains));
        // The state is stored before the paused check, so a deferred update sees the newest state.
        keychainsView.setServiceState(state);
        // while the view is paused the new state is applied later
        if (keychainsView.getPaused()) {
            keychainsView.setPendingUpdate(true);
        } else {
            keychainsView.updateWaveColor();
        }
    }
}
