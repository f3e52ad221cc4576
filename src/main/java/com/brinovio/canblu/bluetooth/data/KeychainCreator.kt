package com.brinovio.canblu.bluetooth.data

import android.os.Parcel
import android.os.Parcelable

class KeychainCreator : Parcelable.Creator<Keychain> {
  override fun createFromParcel(parcel: Parcel): Keychain {
    // Consumes the single int from writeToParcel so the parcel position stays aligned.
    parcel.readInt()
    return Keychain()
  }

  override fun newArray(size: Int)= arrayOfNulls<Keychain>(size)
}
