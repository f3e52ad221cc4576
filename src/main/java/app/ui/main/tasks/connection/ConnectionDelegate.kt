/*
 * Receives binding outcomes: a live binder on success, or a bare failure notice.
 */
package app.ui.main.tasks.connection

import android.os.IBinder

interface ConnectionDelegate {
    fun onServiceBound(service: IBinder)
    fun onConnectionFailed()
}
