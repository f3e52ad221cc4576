package app.page.service

import com.brinovio.canblu.view.pages.service.ScanProgram
import com.brinovio.canblu.view.pages.service.ServicePage

/**
 * The general key listener used by the configured ScanDialog during its lifetime
 *
 * @param page The ServicePage that this ScanDialog is tied to
 */
class ServiceScanListener(private val page: ServicePage) : ScanDialog.ScanDialogListener {
    /**
     * Cancels the current automatic scans
     */
    override fun onCancel() {
        // Only the auto-scan timer is stopped. The service timer and the connected flag are left
        // as they are.
        page.autoScanTimer.timer.cancel()
    }

    /**
     * Begins the automatic scans, clears the current ScanProgram List and restarts the
     * AutoScanTimer
     */
    override fun onStart() {
        // Clear the list and push the empty list to the dialog, so its info text shows while the
        // new scan runs.
        page.resetScanPrograms = true
        page.scanPrograms = emptyList()
        page.autoScanDialog.showPrograms(page.scanPrograms)
        page.mainActivity?.startProgramScan()
        page.autoScanTimer.restart()
    }

    /**
     * Force-cancels the AutoScanTimer when a program is selected and restarts the ServiceTimer
     */
    override fun onProgramFound(program: ScanProgram) {
        // The message code is the program id offset by 21734.
        page.mainActivity?.runProgramNumber(program.scanProgramId + 21734)

        // Stop the scan before restarting the service timer, so the two timers don't both run.
        page.autoScanTimer.timer.cancel()

        page.serviceTimer.restart()

        page.connected = true
    }
}
