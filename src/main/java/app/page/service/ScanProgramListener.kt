package app.page.service

import android.os.CountDownTimer
import app.page.service.ScanProgramAdapter.ProgramListener
import com.brinovio.canblu.view.pages.service.ScanProgram
import kotlin.jvm.internal.Ref

/**
 * Data handler class for the program taps captured in the scan listener
 *
 * @param dialogFinished Flag set to true once the scan dialog's lifetime has ended
 * @param scanTimeoutTimer The instance of the current [ScanTimeoutTimer], used to cancel the
 * interval if a user selection is detected
 * @param scanProgram The variable reference of the current [ScanProgram] value assigned to
 * the acquired taps
 */
class ScanProgramListener(
        private val dialogFinished : Ref.BooleanRef,
        private val scanTimeoutTimer : CountDownTimer,
        private val scanProgram : Ref.ObjectRef<ScanProgram>
) : ProgramListener {
    /**
     * Marks the dialog as finished and cancels the current scanTimer if it hasn't finished yet
     */
    override fun onTouchCancel(program: ScanProgram) {
        // Releasing before the timer runs out cancels the selection. A program is reported only if
        // the press outlasts the timeout.
        if (!dialogFinished.element) {
            dialogFinished.element = true
            scanTimeoutTimer.cancel()
        }
    }

    /**
     * Restarts the current scanTimer and assigns the current scanProgram to the selected program
     */
    override fun onProgramSelected(program: ScanProgram) {
        // Clear the flag before starting the timer. Otherwise onFinish would see it as finished
        // and report nothing.
        dialogFinished.element = false

        scanTimeoutTimer.start()

        // ScanTimeoutTimer reports this program through the same Ref when it finishes.
        scanProgram.element = program
    }

    /**
     * Marks the dialog as finished and cancels the current scanTimer if it hasn't finished yet
     */
    override fun onTouchEnd(program: ScanProgram) {
        // Same rule as onTouchCancel. Whichever of the two comes first stops the timer; the second
        // does nothing.
        if (!dialogFinished.element) {
            dialogFinished.element = true
            scanTimeoutTimer.cancel()
        }
    }
}
