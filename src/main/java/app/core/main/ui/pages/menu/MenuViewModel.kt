/*
 * Builds the menu page's arguments from a navigation Bundle and falls back to COMPACT when no mode
 * is given.
 */
package app.core.main.ui.pages.menu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.brinovio.canblu.view.pages.menu.PageMenuMode
import java.io.Serializable

/**
 * Navigation arguments of the menu page: the mode it opens in, read from the "menuMode" argument.
 */
data class MenuViewModel(val pageMode: PageMenuMode = PageMenuMode.COMPACT) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MenuViewModel {
            // Setting the class loader lets the bundle unmarshal the app's own Parcelable values.
            bundle.classLoader = MenuViewModel::class.java.classLoader
            return MenuViewModel(
                if (bundle.containsKey("menuMode")) {
                    // An enum is Serializable, so an enum passes this check; a type that is
                    // neither throws before the bundle is read.
                    if (!Parcelable::class.java.isAssignableFrom(PageMenuMode::class.java) &&
                        !Serializable::class.java.isAssignableFrom(PageMenuMode::class.java)) {
                        throw UnsupportedOperationException(PageMenuMode::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }
                    // A key that is present but holds null throws, rather than falling back to
                    // COMPACT.
                    bundle.get("menuMode") as PageMenuMode?
                        ?: throw IllegalArgumentException("Argument \"menuMode\" is marked as non-null but was passed a null value.")
                } else {
                    // A missing argument gives the directions' default.
                    PageMenuMode.COMPACT
                }
            )
        }
    }
}
