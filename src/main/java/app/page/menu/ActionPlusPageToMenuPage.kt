/*
 * Navigation directions for the plusPage-to-menuPage action, which put the menu mode into the
 * arguments bundle under the "menuMode" key.
 */
package app.page.menu

import android.os.Bundle
import android.os.Parcelable
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.pages.menu.PageMenuMode
import java.io.Serializable
import androidx.navigation.NavDirections

data class ActionPlusPageToMenuPage
    (val menuMode: PageMenuMode = PageMenuMode.COMPACT) : NavDirections {
    override fun getActionId(): Int = R.id.action_plusPage_to_menuPage
    override fun getArguments(): Bundle {
        val result = Bundle()
            // Parcelable is checked before Serializable, so a type that implements both is stored
            // as Parcelable. If it implements neither, the bundle comes back empty.
            if (Parcelable::class.java.isAssignableFrom(PageMenuMode::class.java)){
                result.putParcelable("menuMode", menuMode as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(PageMenuMode::class.java)){
                result.putSerializable("menuMode", menuMode as Serializable)
            }

        return result
    }
}
