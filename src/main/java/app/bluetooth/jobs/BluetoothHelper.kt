package app.bluetooth.jobs

/**
 * Because it is sealed, a when over it can be exhaustive without an else.
 */
sealed class BluetoothHelper
