package app.bluetooth.jobs

/**
 * Abstract, as its subclasses live in other packages; a when over it needs an else.
 */
abstract class BluetoothHelper
