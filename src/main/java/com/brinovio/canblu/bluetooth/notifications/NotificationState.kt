/*
 * Maps each notification state to the string resource shown for it; IDLE points at the not-paired
 * text.
 */
package com.brinovio.canblu.bluetooth.notifications

import androidx.annotation.Keep

import com.ets.qsafe.id.can.R

@Keep
enum class NotificationState(val messageRes: Int) {
  INIT(R.string.notification_init),
  SEARCHING(R.string.notification_searching),
  BONDING(R.string.notification_bonding),
  BONDED(R.string.notification_bonded),
  DISCONNECTED(R.string.notification_disconnected),
  IDLE(R.string.notification_idle_not_paired);
}
