/*
 * Wraps a Keychain as the argument of the navigation action from the home page to the keychain
 * page, and stores it in a Bundle under the key "keychain".
 */
package app.home.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.data.Keychain
import java.io.Serializable

data class ActionHomePageToKeychainPage(
    val keychain: Keychain
) : NavDirections {

    override fun getActionId(): Int = R.id.action_homePage_to_keychainPage

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that implements both interfaces is stored as
        // Parcelable. A type that implements neither makes getArguments throw.
        if (Parcelable::class.java.isAssignableFrom(Keychain::class.java)) {
            result.putParcelable("keychain", this.keychain as Parcelable)
        } else {
            if (!Serializable::class.java.isAssignableFrom(Keychain::class.java)) {
                throw UnsupportedOperationException(
                    Keychain::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                )
            }

            result.putSerializable("keychain", this.keychain as Serializable)
        }

        return result
    }
}
