package app.dfu;

import no.nordicsemi.android.dfu.DfuBaseService;
import android.app.NotificationManager;
import android.content.Context;

import com.brinovio.canblu.dfu.DfuActivity;

/**
 * Runnable task run when the DFU process has finished.
 */
public final class DfuFinishRunnable implements Runnable {
    public final DfuActivity.DfuProgressListener progressListener;

    public DfuFinishRunnable(final DfuActivity.DfuProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public final void run() {
        // Tells the activity first, then removes notification DfuBaseService.NOTIFICATION_ID, the same id the cancel and
        // abort tasks remove.
        progressListener.dfuActivity.onDfuFinished();
        ((NotificationManager) progressListener.dfuActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DfuBaseService.NOTIFICATION_ID);
    }
}
