/*
 * Declares a callback that receives a changed Keychain.
 */
package app.ui.keychain.listeners

import com.brinovio.canblu.bluetooth.data.Keychain

interface KeychainCallback {
    fun onKeychainChanged(keychain: Keychain)
}
