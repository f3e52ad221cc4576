/*
 * Logs an uncaught exception with its top three stack frames, disconnects the BluetoothService
 * stored in the companion if one was set, then ends the process. The service is static, so every
 * handler instance shares it.
 */
package app.crash

import android.content.Context
import app.bluetooth.commands.ActionSink
import com.brinovio.canblu.bluetooth.service.BluetoothService
import kotlin.system.exitProcess

class CrashHandler(context: Context): Thread.UncaughtExceptionHandler {

    companion object {
        var service: BluetoothService? = null
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        val stack: Array<out StackTraceElement> = ex.stackTrace
        val st0: StackTraceElement = stack[0]
        val st1: StackTraceElement = stack[1]
        val st2: StackTraceElement = stack[2]

        val msg: String = "UncaughtException: ${ex}\r\n " +
                "$st0\r\n " +
                "$st1\r\n " +
                "$st2\r\n"
        ActionSink.AnalyticsLog.log(msg)

        service?.disconnect()
        // Exiting here means the thread's default handler never runs.
        exitProcess(1)
    }

}
