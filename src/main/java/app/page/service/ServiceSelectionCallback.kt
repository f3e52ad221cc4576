package app.page.service

import com.brinovio.canblu.view.pages.service.ServicePage

/**
 * The general key listener used by the configured ServiceDialog during its lifetime
 *
 * @param page The ServicePage that this callback is tied to
 */
class ServiceSelectionCallback(private val page: ServicePage) : ServiceMenuCallback {
    /**
     * Selects a Service tool from the current Service menu and restarts the service timer
     */
    override fun onServiceSelected(serviceId: Int, description: Int) {
        // The service id is passed to runProgramNumber as is, without the offset used for scan
        // programs.
        page.mainActivity?.runProgramNumber(serviceId)

        page.connected = true

        page.serviceTimer.restart()
    }
}
