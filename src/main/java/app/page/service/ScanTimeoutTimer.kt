package app.page.service

import android.os.CountDownTimer
import com.brinovio.canblu.view.pages.service.ScanProgram
import kotlin.jvm.internal.Ref

/**
 * This [CountDownTimer] forwards the current [ScanProgram] to the [ScanDialog]'s listener and
 * closes the dialog if no program has been selected during its interval
 *
 * @param dialogFinished Flag set to true once a program has been selected or the associated
 * Dialog lifetime has ended already
 * @param scanDialogModel The instance of the primary [ScanDialog] to be cancelled once the timer
 * expires
 * @param scanProgram Reference to the [ScanProgram] to be passed once the timer expires
 * @param millisInFuture The number of milliseconds in the future from the call to [start] until the
 * timer runs out
 */
class ScanTimeoutTimer(
    private val dialogFinished: Ref.BooleanRef,
    private val scanDialogModel: ScanDialog,
    private val scanProgram: Ref.ObjectRef<ScanProgram>,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, millisInFuture) {
    /**
     * If the dialog hasn't finished yet, marks it as finished, forwards the current program to the
     * dialog's listener and closes the dialog
     */
    override fun onFinish() {
        // The shared flag stops a touch end or cancel from racing a late onFinish. Only the first
        // of them acts.
        if (!dialogFinished.element) {
            dialogFinished.element = true
            // The program is reported before the dialog closes, so the listener runs while the
            // dialog is still up.
            scanDialogModel.listener?.onProgramFound(scanProgram.element)
            scanDialogModel.cancel()
        }
    }

    /**No action on each tick*/
    override fun onTick(millisUntilFinished: Long) {}
}
