package app.bluetooth.action

/**
 * Sealed, so every subclass must be declared in this package and module.
 */
sealed class StateAction
