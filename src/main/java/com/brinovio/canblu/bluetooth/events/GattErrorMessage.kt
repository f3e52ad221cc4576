/*
 * Carries a raw GATT error code as a state action.
 */
package com.brinovio.canblu.bluetooth.events

import androidx.annotation.Keep

import app.bluetooth.action.StateAction

@Keep
data class GattErrorMessage(val gattErrorCode: Int): StateAction()
