/*
 * Lists the connection states a keychain can report, with UNKNOWN as fallback.
 */
package com.brinovio.canblu.bluetooth.data

import androidx.annotation.Keep

@Keep
enum class KeychainState {
  DISCONNECTED, CONNECTED, IN_PROGRESS, UNKNOWN;
}
