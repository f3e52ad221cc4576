package app.dfu;

import no.nordicsemi.android.dfu.DfuBaseService;
import android.app.NotificationManager;
import android.content.Context;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.dfu.DfuActivity;

/**
 * Runnable task that updates the UI after the DFU process was aborted.
 */
public final class DfuAbortRunnable implements Runnable {

    public final DfuActivity.DfuProgressListener progressListener;

    public DfuAbortRunnable(final DfuActivity.DfuProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public final void run() {
        // Resets the UI and shows the aborted message, then removes notification DfuBaseService.NOTIFICATION_ID as the finish
        // task does.
        progressListener.dfuActivity.clearUi(false);
        progressListener.dfuActivity.showMessage(R.string.dfu_aborted);
        ((NotificationManager) progressListener.dfuActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DfuBaseService.NOTIFICATION_ID);
    }
}
