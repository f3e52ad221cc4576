/*
 * Decides what a burst of taps on the info page's program-number row opens. The page keeps the
 * count; when this timer finishes, it reads and zeroes the count, then navigates or asks for a
 * login. The timer also serves as the login dialog's callback, so a successful login stores the
 * time and opens the full page.
 */
package app.maincontrol.info.listeners

import android.os.CountDownTimer
import app.page.service.CancelableDialog
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.pages.main_control.MainControlInfoPage
import com.ets.qsafe.id.can.R

/**
 * Counts the taps on the program-number row. PinTouchListener adds each tap to the page's
 * tapCount and restarts this timer, so it finishes once the taps have stopped for one
 * interval. Then compactTaps taps open the service page in COMPACT mode and fullTaps taps in FULL
 * mode; FULL needs a login newer than loginValidityMillis, else the login dialog is shown first.
 *
 * @param page The page whose tap count is read and reset
 * @param compactTaps Taps that open the compact service page
 * @param fullTaps Taps that open the full service page
 * @param loginValidityMillis How long a login stays valid
 * @param intervalMillis The pause after the last tap that ends the count
 */
class BleCountDownTimer(
    private val page: MainControlInfoPage,
    private val compactTaps: Int,
    private val fullTaps: Int,
    private val loginValidityMillis: Long,
    intervalMillis: Long
) : CountDownTimer(intervalMillis, intervalMillis), CancelableDialog.Callback {

    /**
     * Ticks carry nothing to count, so only onFinish acts.
     */
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        val taps = page.tapCount
        // Zeroing the count before navigating starts the next burst from nothing whatever the
        // outcome; a count that matches neither threshold is simply dropped.
        page.tapCount = 0
        if (taps == compactTaps) {
            page.navigateToServiceMenu(false)
        } else if (taps == fullTaps) {
            // The stored login time is in milliseconds; "0" means logged out.
            val loginTime = App.prefs?.loginTime?.toLongOrNull() ?: 0L
            // With a validity of 600000 ms, a login 300000 ms ago opens the full page directly. An
            // unparsable stored time counts as 0, which makes the difference huge, so the dialog
            // is shown.
            if (System.currentTimeMillis() - loginTime < loginValidityMillis) {
                page.navigateToServiceMenu(true)
            } else {
                val builder = CancelableDialog.Builder(page.requireActivity(), R.style.CustomAlertDialog)
                builder.callback = this
                builder.create().show()
            }
        }
    }

    /**
     * Called by the login dialog when the login succeeded: stores the login time and opens the
     * full service page.
     */
    override fun onCancel() {
        App.prefs?.loginTime = System.currentTimeMillis().toString()
        page.navigateToServiceMenu(true)
    }
}
