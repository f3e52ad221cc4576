/*
 * Describes the navigation from the main control info page to the service page. The mode is packed
 * into a Bundle under "serviceMode", as a Parcelable if the type allows it and otherwise as a
 * Serializable.
 */
package app.maincontrol.info.listeners

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.pages.service.ServiceMenuMode
import java.io.Serializable

/**
 * Directions from the main control info page to the service page. An action built without
 * arguments carries COMPACT, as ServicePageArgs does for a missing argument.
 */
data class ServiceMenuAction(
    val serviceMode: ServiceMenuMode = ServiceMenuMode.COMPACT
) : NavDirections {
    override fun getActionId(): Int = R.id.action_mainControlInfoPage_to_servicePage

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(ServiceMenuMode::class.java)) {
            result.putParcelable("serviceMode", this.serviceMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ServiceMenuMode::class.java)) {
            result.putSerializable("serviceMode", this.serviceMode as Serializable)
        }
        return result
    }
}
