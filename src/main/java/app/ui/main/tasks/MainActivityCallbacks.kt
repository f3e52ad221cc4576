package app.ui.main.tasks

/**
 * Connection lifecycle and status hooks that the main screen implements.
 */
interface MainActivityCallbacks {
    fun onConnecting()
    fun setAutoConnect(enabled: Boolean)
    fun onDisconnected()
    fun onScanStarted()
    fun onServiceStopped()
    fun onConnected()
    fun onDisconnecting()
    fun onReconnecting()
    fun onError()
    fun showStatus(deviceNumber: Int, keychainOrSmartphone: Boolean, isConnected: Boolean)
    fun hideProgress()
    fun onStart2()
    fun showMessage(code: Int)
    fun onReset()
    fun onResumed()
    fun setServiceMode(enabled: Boolean)
}
