package app.main.fragment

import android.content.Context
import app.ui.main.tasks.MainActivityCallbacks
import f.m.b.m_2

open class MainFragment : m_2() {
    protected var mainActivity: MainActivityCallbacks? = null

    override fun Q(context: Context) {
        super.Q(context)
        // Throws ClassCastException unless i() returns a MainActivityCallbacks.
        mainActivity = i() as MainActivityCallbacks
    }

    override fun Z() {
        super.Z()
        mainActivity = null
    }
}
