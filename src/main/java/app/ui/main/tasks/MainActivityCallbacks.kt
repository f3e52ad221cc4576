/*
 * Declares the operations the main screen offers: starting, reconnecting and disconnecting the
 * Bluetooth service, controlling auto-connect, scanning and running programs, removing devices or
 * pairing, and toggling service mode.
 */
package app.ui.main.tasks

interface MainActivityCallbacks {
    fun startBluetoothService()
    fun setAutoConnect(enabled: Boolean)
    fun disconnectService()
    fun requestServiceData()
    fun startProgramScan()
    fun pauseAutoConnect()
    fun resumeAutoConnect()
    fun reconnect()
    fun requestScanProgramData()
    fun removeDevice(deviceNumber: Int, isSmartphone: Boolean, isConnected: Boolean)
    fun hideProgress()
    fun navigateToStartPage()
    fun runProgramNumber(code: Int)
    fun removePairing()
    fun disableApp()
    fun setServiceMode(enabled: Boolean)
}
