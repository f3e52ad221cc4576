/*
 * Lists the device kinds a keychain record can describe, with UNKNOWN as fallback.
 */
package com.brinovio.canblu.bluetooth.data

import androidx.annotation.Keep

@Keep
enum class KeychainType {
  KEYCHAIN, SMARTPHONE, SMARTPHONE_IOS, UNKNOWN;
}
