package app.dfu;

import no.nordicsemi.android.dfu.DfuBaseService;
import android.app.NotificationManager;
import android.content.Context;

import com.brinovio.canblu.dfu.DfuActivity;

/**
 * Runnable task to cancel the DFU progress notification.
 */
public final class DfuCancelNotificationRunnable implements Runnable {
    public final DfuActivity.DfuProgressListener progressListener;

    public DfuCancelNotificationRunnable(final DfuActivity.DfuProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Only removes notification DfuBaseService.NOTIFICATION_ID and leaves the activity UI untouched, unlike the finish and
     * abort tasks.
     */
    @Override
    public final void run() {
        ((NotificationManager) progressListener.dfuActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DfuBaseService.NOTIFICATION_ID);
    }
}
