/*
 * Rebuilds the keychain page's navigation arguments from a Bundle. It rejects a missing or null
 * "keychain" entry by throwing, so a built instance always holds a non-null Keychain.
 */
package app.keychain.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.brinovio.canblu.bluetooth.data.Keychain
import java.io.Serializable

data class KeychainPageArgs(
    val keychain: Keychain
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KeychainPageArgs {
            // Sets the class loader before reading, so that a Parcelable Keychain can be
            // unmarshalled by this app's classes.
            bundle.classLoader = KeychainPageArgs::class.java.classLoader
            val __keychain : Keychain?
            if (bundle.containsKey("keychain")) {
                // Throws UnsupportedOperationException at runtime unless Keychain is Parcelable or
                // Serializable.
                if (Parcelable::class.java.isAssignableFrom(Keychain::class.java) ||
                        Serializable::class.java.isAssignableFrom(Keychain::class.java)) {
                    __keychain = bundle.get("keychain") as Keychain?
                } else {
                    throw UnsupportedOperationException(Keychain::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds a null value is rejected with
                // IllegalArgumentException.
                if (__keychain == null) {
                    throw IllegalArgumentException("Argument \"keychain\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                // A bundle without the key is rejected in the same way, since the argument has no
                // default.
                throw IllegalArgumentException("Required argument \"keychain\" is missing and does " +
                        "not have an android:defaultValue")
            }
            return KeychainPageArgs(__keychain)
        }
    }
}
