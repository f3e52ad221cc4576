/*
 * Wraps a raw byte array in a single value type.
 */
package com.brinovio.canblu.bluetooth.communication.query

import androidx.annotation.Keep

@Keep
data class CollectAction(val byteArray: ByteArray)
