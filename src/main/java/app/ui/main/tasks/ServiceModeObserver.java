/*
 * Reacts to each new CanbusState from a LiveData source by clearing the activity's waiting UI,
 * publishing the state and settling any pending service-mode request. It first cancels activityJob
 * and dismisses progressDialog, then sets the state on the view model's getInfo(). When the
 * reported mode equals pendingServiceMode, it cancels serviceModeJob, closes serviceModeDialog and
 * clears the pending value. Updates that reach the view model also cancel removalJob.
 */
package app.ui.main.tasks;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.events.InfoMessage;
import com.brinovio.canblu.view.activities.main.MainActivity;

import java.util.concurrent.CancellationException;

import app.canbus.control.CanbusState;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

public final class ServiceModeObserver implements Observer {
    public final MainActivity activity;

    @Override
    public final void onChanged(Object obj) {
        CanbusState state = (CanbusState) obj;
        MainActivity activity = this.activity;

        Job job = activity.activityJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        AlertDialog alertDialog = activity.progressDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Nulling the field after dismissing it keeps a later update from dismissing the same
        // dialog again.
        activity.progressDialog = null;
        MainViewModel mainViewModel = activity.viewModel;

        if (mainViewModel != null) {
            // Other observers of getInfo() see the new state before the pending-request check
            // below runs.
            mainViewModel.getInfo().setValue(state);
            // A null service mode counts as off, because the comparison is against Boolean true.
            // For example, null and false both give mode = false.
            boolean mode = Intrinsics.areEqual(state.getServiceMode(), (Object) true);
            // Matches only while a request is pending. For example, pending false with mode false
            // settles a disable request, but shows no success message.
            if (Intrinsics.areEqual((Object) mode, activity.pendingServiceMode) && activity.pendingServiceMode != null) {
                // Success is reported only for an enable request answered within
                // responseTimeoutMillis. For example, toggled at 10000 with a 5000 delay, the update
                // must arrive before 15000.
                if (mode && activity.serviceModeToggleTime + activity.responseTimeoutMillis > System.currentTimeMillis()) {
                    activity.showInfoMessage(new InfoMessage(R.string.info_service_mode_on_request_succeded));
                }
                Job job2 = activity.serviceModeJob;
                if (job2 != null) {
                    job2.cancel((CancellationException) null);
                }
                AlertDialog alertDialog2 = activity.serviceModeDialog;
                if (alertDialog2 != null) {
                    alertDialog2.dismiss();

                }
                // Clearing both fields means a repeated update with the same mode no longer
                // matches, so the success message cannot appear twice.
                activity.serviceModeDialog = null;
                activity.pendingServiceMode = null;
            }

            // Cancelled on every update that reaches this point, whether or not a request was
            // pending.
            Job job3 = activity.removalJob;
            if (job3 != null) {
                job3.cancel((CancellationException) null);
            }


        } else {
            // The Kotlin intrinsic throws UninitializedPropertyAccessException, so the following
            // throw null is never reached. The job and progress dialog have already been cleared
            // by then.
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    public ServiceModeObserver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
