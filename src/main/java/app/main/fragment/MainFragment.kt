/*
 * Base fragment that holds its host activity as MainActivityCallbacks from onAttach until
 * onDetach, then clears it, so subclasses see null while detached.
 */
package app.main.fragment

import android.content.Context
import app.ui.main.tasks.MainActivityCallbacks
import androidx.fragment.app.Fragment

open class MainFragment : Fragment() {
    var mainActivity: MainActivityCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException unless the activity is a MainActivityCallbacks.
        mainActivity = activity as MainActivityCallbacks
    }

    override fun onDetach() {
        super.onDetach()
        mainActivity = null
    }
}
