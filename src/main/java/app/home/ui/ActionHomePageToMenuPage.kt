/*
 * Carries a PageMenuMode, COMPACT unless another is given, as the argument of the navigation
 * action from the home page to the menu page.
 */
package app.home.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.pages.menu.PageMenuMode
import java.io.Serializable

data class ActionHomePageToMenuPage(
    val menuMode: PageMenuMode = PageMenuMode.COMPACT
) : NavDirections {
    override fun getActionId(): Int = R.id.action_homePage_to_menuPage

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(PageMenuMode::class.java)) {
            result.putParcelable("menuMode", this.menuMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PageMenuMode::class.java)) {
            result.putSerializable("menuMode", this.menuMode as Serializable)
        }

        return result
    }
}
