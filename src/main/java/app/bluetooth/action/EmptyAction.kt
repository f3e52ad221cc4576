/*
 * A StateAction subclass with no members, for when no state data is needed.
 */
package app.bluetooth.action

class EmptyAction : StateAction()
