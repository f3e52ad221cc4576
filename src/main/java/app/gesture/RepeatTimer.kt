/*
 * Runs a callback a set number of times, once per interval, by restarting a one-interval
 * CountDownTimer from its own onFinish; nothing runs until restart() is called.
 */
package app.gesture

import android.os.CountDownTimer

// A timer that execute the provided callback "count"-times every "intervalMillis" ms
class RepeatTimer {

    var counter = 0

    constructor(intervalMillis: Int, count:Int, callback: (() -> (Unit))?) {
        timer = object : CountDownTimer(intervalMillis.toLong(), intervalMillis.toLong()) {
            override fun onFinish() {
                // With count 3, the callback runs at counter 0, 1 and 2; on the fourth finish the
                // check fails and the timer stops.
                if (counter++ < count) {
                    callback?.invoke()
                    start()
                } else {
                    timer.cancel()
                }
            }
            override fun onTick(millisUntilFinished: Long) {}
        }
    }
    val timer : CountDownTimer
    fun restart() {
        // The counter must be reset here, or a finished timer would stop again at its next
        // onFinish without calling the callback.
        counter = 0
        timer.start()
    }
}
