package app.page.service

/**
 * Receives the choice made in the service page's program-number selection
 */
interface ServiceMenuCallback {
    /**
     * @param serviceId The program number chosen, passed on to the main control
     * @param description The string resource naming what was chosen
     */
    fun onServiceSelected(serviceId: Int, description: Int)
}
