/*
 * Carries an info message resource id as a state action with value equality.
 */
package com.brinovio.canblu.bluetooth.events

import androidx.annotation.Keep

import app.bluetooth.action.StateAction

@Keep
data class InfoMessage(val infoMessageRes: Int): StateAction()
