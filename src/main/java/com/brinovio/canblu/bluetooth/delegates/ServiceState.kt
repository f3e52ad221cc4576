/*
 * Names the stages of the service's connection life cycle, each with a priority, and parcels
 * itself by constant name.
 */
package com.brinovio.canblu.bluetooth.delegates

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
enum class ServiceState(val priority: Int) : Parcelable {
  RECONNECT(1),
  RECONNECT_TIMEOUT(3),
  SEARCHING(2),
  SEARCH_RESET_INTERVAL(4),
  CONNECTED(5),
  BONDING(6),
  BONDED(7),
  DATA_FETCHED(8),
  DISCONNECT(9),
  DISCONNECT_AND_SEARCH(10),
  DISBAND(12),
  UNPAIR(11);

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(name)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<ServiceState> = ServiceStateCreator()
  }

}
