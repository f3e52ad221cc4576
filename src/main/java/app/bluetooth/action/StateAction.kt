package app.bluetooth.action

/**
 * Abstract, as its subclasses live in other packages.
 */
abstract class StateAction
