/*
 * Holds the known details of one keychain device and moves them between Android components as a
 * Parcelable. Identity rests on id alone, so two instances with different addresses or states but
 * the same id count as equal. KeychainCreator rebuilds instances from a parcel.
 */
package com.brinovio.canblu.bluetooth.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class Keychain() : Parcelable {

  var id = 0
  var macAddress: String? = null
  var programDate: String? = null
  var programVersion: String? = null
  var pwr: Int? = null
  var vbat: Float? = null

  /**
   * Starts at -1 and keeps that value until something assigns a number.
   */
  var deviceNumber: Int = -1
  var keychainType = KeychainType.UNKNOWN
  var keychainState = KeychainState.UNKNOWN

  /**
   * Only id is compared, which keeps this consistent with hashCode returning id itself.
   */
  override fun equals(other: Any?): Boolean {
    return other != null && other is Keychain && id == other.id
  }

  override fun hashCode(): Int {
    return id
  }

  /**
   * True for CONNECTED or DISCONNECTED; false for IN_PROGRESS and UNKNOWN.
   */
  fun isKeychainAvailable(): Boolean {
    return keychainState == KeychainState.CONNECTED || keychainState == KeychainState.DISCONNECTED
  }

  override fun toString(): String {
    return "Keychain ID: $id number: $deviceNumber macAddress: $macAddress program date: $programDate program version: $programVersion keychain type:$keychainType pwr: $pwr vbat: $vbat"
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel,  flags: Int) {
    // createFromParcel reads the fields in this order, so both sides must change together.
    out.writeInt(id)
    out.writeString(macAddress)
    out.writeString(programDate)
    out.writeString(programVersion)
    // writeValue is used here so a null pwr or vbat survives the round trip.
    out.writeValue(pwr)
    out.writeValue(vbat)
    out.writeInt(deviceNumber)
    // Enums are written by name, so renaming a constant breaks reading it back, while reordering
    // constants does not.
    out.writeString(keychainType.name)
    out.writeString(keychainState.name)
  }
  companion object {
    @JvmField val CREATOR: Parcelable.Creator<Keychain> = KeychainCreator()
  }
}
