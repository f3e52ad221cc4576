/*
 * Rebuilds a ServiceState from the name that writeToParcel wrote; an unknown name makes valueOf
 * throw.
 */
package com.brinovio.canblu.bluetooth.delegates

import android.os.Parcel
import android.os.Parcelable

class ServiceStateCreator : Parcelable.Creator<ServiceState> {
  override fun createFromParcel(parcel: Parcel)= ServiceState.valueOf(parcel.readString())

  override fun newArray(size: Int)= arrayOfNulls<ServiceState>(size)
}
