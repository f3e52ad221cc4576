package app.home.ui;

import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.delegates.ServiceState;
import com.brinovio.canblu.view.components.circular_view.CircularKeychainView;
import com.brinovio.canblu.view.pages.home.HomePage;

import lifecycle.scope.t;

/**
 * Pushes each service state into the home keychain view.
 */
public final class HomeServiceStateObserver implements t {
    public final HomePage page;

    public HomeServiceStateObserver(final HomePage page) {
        this.page = page;
    }

    @Override
    public final void a(final Object obj) {
        HomePage page = this.page;
        final ServiceState state = (ServiceState) obj;
        View view = page.K;
        // Requires the page view and its keychains child, otherwise the next line throws.
        CircularKeychainView keychainsView = (CircularKeychainView) (view == null ? null
                : view.findViewById(R.id.pageHomeKeychains));
        // The state is stored before the busy check, so a deferred update sees the newest state.
        keychainsView.serviceState = state;
        // while the view is busy the new state is applied later
        if (keychainsView.busy) {
            keychainsView.pendingStateUpdate = true;
        } else {
            keychainsView.applyState();
        }
    }
}
