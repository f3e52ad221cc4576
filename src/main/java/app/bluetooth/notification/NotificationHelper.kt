/*
 * Keeps one NotificationCompat builder, made at construction, and rebuilds a notification from it
 * whenever the state changes, handing the result to the ServiceListener to show.
 * createNotification sets a tap intent that opens MainActivity, a localized title and text, and on
 * Android O and later creates the notification channel if it is missing. updateState acts only
 * when the new state differs from the stored one, so repeating the same state posts nothing and
 * logs nothing.
 */
package app.bluetooth.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.bluetooth.callback.ServiceListener
import app.bluetooth.commands.ActionSink
import app.language.listeners.LocaleHelper
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.notifications.NotificationState
import com.brinovio.canblu.view.activities.main.MainActivity
import androidx.core.app.NotificationCompat

class NotificationHelper(context: Context, val delegate: ServiceListener) {

    private var builder: NotificationCompat.Builder
    private var state: NotificationState

    init {
        // The state must be set before createNotification runs, because that method reads
        // state.messageRes for the initial text.
        state = NotificationState.INIT
        builder = createNotification(context)
    }

    fun updateState(context: Context, state: NotificationState) {
        if (this.state != state) {
            this.state = state

            val contextLoc = LocaleHelper.applyLocale(context)
            // When applyLocale returns null, the chain yields null and the text falls back to an
            // empty string.
            val textMessage = contextLoc?.let { state.messageRes }?.let { contextLoc.getString(it) }
                ?: ""
            builder.setContentText(textMessage)

            val notification = builder.build()
            delegate.showNotification(notification)
            ActionSink.AnalyticsLog.log("Current state message: $textMessage")
        }
    }

    fun createNotification(context: Context): NotificationCompat.Builder {
        val intent = Intent(context, MainActivity::class.java)
        intent.action = "action"
        // With SINGLE_TOP and CLEAR_TOP, a tap brings an existing MainActivity to the top instead
        // of stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // passed there; older versions get no flags.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                0,
                intent,
                0
            )
        }

        // This channel ID must match the one checked and created below, or notifications on
        // Android O and later have no channel.
        val builder = NotificationCompat.Builder(context, "Seo-canblu Android")

        val msg =
            LocaleHelper.applyLocale(context)?.let { contextLoc ->
                contextLoc.getString(state.messageRes)
            } ?: ""
        builder.setContentText(msg)
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setContentTitle(
            LocaleHelper.applyLocale(context)?.getString(R.string.notification_message) ?: ""
        )
        // DEFAULT_ALL includes DEFAULT_LIGHTS, so this also ORs in the lights flag and keeps flags
        // already set.
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.setContentIntent(pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If earlier version channel ID is not used
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager.getNotificationChannel("Seo-canblu Android") == null) {
                val mChannel = NotificationChannel(
                    "Seo-canblu Android",
                    "Default Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                // The channel has no sound; on Android O and later, channel settings take the
                // place of the builder's defaults.
                mChannel.setSound(null, null)
                notificationManager.createNotificationChannel(mChannel)
            }
        }
        return builder
    }
}
