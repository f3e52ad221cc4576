/*
 * Reads the service page's "serviceMode" navigation argument from a Bundle and falls back to
 * COMPACT when the key is absent.
 */
package app.page.service

import android.os.Bundle
import android.os.Parcelable
import com.brinovio.canblu.view.pages.service.ServiceMenuMode
import java.io.Serializable
import androidx.navigation.NavArgs

data class ServicePageArgs(val serviceMode: ServiceMenuMode = ServiceMenuMode.COMPACT) : NavArgs {

    @Suppress("UNCHECKED_CAST")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ServicePageArgs {
            // The class loader is set before reading so that a Parcelable value can be
            // unmarshalled with this app's classes.
            bundle.setClassLoader(ServicePageArgs::class.java.classLoader)
            return ServicePageArgs(
                    if (bundle.containsKey("serviceMode")) {
                        if (!Parcelable::class.java.isAssignableFrom(ServiceMenuMode::class.java) &&
                                !Serializable::class.java.isAssignableFrom(ServiceMenuMode::class.java)) {
                            throw UnsupportedOperationException(ServiceMenuMode::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                        }

                        // A key that is present but holds null throws IllegalArgumentException
                        // rather than falling back to a default, so a missing key and a null value
                        // are treated differently.
                        bundle["serviceMode"] as ServiceMenuMode?
                                ?: throw IllegalArgumentException("Argument \"serviceMode\" is marked as non-null but was passed a null value.")

                    } else {
                        ServiceMenuMode.COMPACT
                    }

            )
        }
    }
}
