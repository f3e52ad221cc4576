/*
 * code is only a constructor parameter and isn't stored; message stays mutable.
 */
package app.upgrade

class UpgradeError(
        code: Int,
        var message: String)
