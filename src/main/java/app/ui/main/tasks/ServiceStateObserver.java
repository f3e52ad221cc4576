/*
 * Forwards each ServiceState from a LiveData source into the activity's view model. An UNPAIR
 * state first sends the user back to the start page.
 */
package app.ui.main.tasks;

import androidx.lifecycle.Observer;

import com.brinovio.canblu.bluetooth.delegates.ServiceState;
import com.brinovio.canblu.view.activities.main.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceStateObserver implements Observer {

    public final MainActivity activity;

    @Override
    public final void onChanged(Object obj) {
        MainActivity activity = this.activity;
        ServiceState serviceState = (ServiceState) obj;
        // UNPAIR triggers navigateToStartPage before the view model sees the new state.
        if (serviceState == ServiceState.UNPAIR) {
            activity.navigateToStartPage();
        }
        MainViewModel mainViewModel = activity.viewModel;
        if (mainViewModel != null) {
            // Every state, including UNPAIR, still reaches getServiceState(), so observers of the
            // view model see the change too.
            mainViewModel.getServiceState().setValue(serviceState);
        } else {
            // The viewModel is read before it is set here, and the Kotlin intrinsic throws, so
            // throw null never runs.
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    public ServiceStateObserver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
