/*
 * Rebuilds a Keychain from a parcel and supplies typed arrays for the Parcelable framework.
 */
package com.brinovio.canblu.bluetooth.data

import android.os.Parcel
import android.os.Parcelable

class KeychainCreator : Parcelable.Creator<Keychain> {
  override fun createFromParcel(parcel: Parcel): Keychain {
    // Reads the fields in the order writeToParcel wrote them.
    return Keychain().apply {
      id = parcel.readInt()
      macAddress = parcel.readString()
      programDate = parcel.readString()
      programVersion = parcel.readString()
      // readValue gives back null for a null written by writeValue, so the cast targets a nullable
      // type.
      pwr = parcel.readValue(Int::class.java.classLoader) as Int?
      vbat = parcel.readValue(Float::class.java.classLoader) as Float?
      deviceNumber = parcel.readInt()
      // valueOf throws if the stored name matches no constant, and !! throws on a null string.
      keychainType = KeychainType.valueOf(parcel.readString()!!)
      keychainState = KeychainState.valueOf(parcel.readString()!!)
    }
  }

  override fun newArray(size: Int)= arrayOfNulls<Keychain>(size)
}
