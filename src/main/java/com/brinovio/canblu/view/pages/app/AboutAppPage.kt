/*
 * Shows the about-app screen: it inflates its layout, gives each row and button a listener built
 * around the page itself, then writes the version title and shows the manual row. Because the
 * listeners receive the page, they can reach its fields and coroutine scope once the view exists.
 */
package com.brinovio.canblu.view.pages.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import app.main.fragment.MainFragment
import app.ui.about.listeners.NavigateUpListener
import app.ui.about.listeners.OpenBatteryLinkListener
import app.ui.about.listeners.OpenManualLinkListener
import app.ui.about.listeners.PageActionListener
import app.ui.about.listeners.StartDfuListener
import app.ui.about.listeners.SupportEmailListener
import app.ui.about.listeners.TechnicalProblemDialogListener
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.components.list_items.InfoListItemView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * The page is its own coroutine scope: launched work runs on the main thread and belongs to the
 * page's own Job.
 */
class AboutAppPage : MainFragment(), CoroutineScope {
    private val scope: Job = Job()
    /**
     * Public JVM fields that other classes can read and write as plain fields; both start empty
     * and nothing in this class sets them.
     */
    @JvmField var diagnosticSubject = ""
    @JvmField var diagnosticDescription = ""
    /**
     * Computed on each read, so every coroutine launched from the page joins the same Job and is
     * dispatched to the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = scope + Dispatchers.Main

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        // The layout is not attached to the parent here; the fragment attaches the returned view
        // itself.
        return inflater.inflate(R.layout.page_about_app, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        requireView().findViewById<ImageView>(R.id.pageAboutAppHamburger)
            .setOnClickListener(NavigateUpListener(this))

        requireView().findViewById<InfoListItemView>(R.id.pageAboutAppAppVersion)
            .setOnClickListener(StartDfuListener(this))

        requireView().findViewById<InfoListItemView>(R.id.pageAboutAppManual)
            .setOnClickListener(OpenManualLinkListener(this))

        requireView().findViewById<InfoListItemView>(R.id.pageAboutAppSupport)
            .setOnClickListener(SupportEmailListener(this))

        requireView().findViewById<InfoListItemView>(R.id.pageAboutAppBattery)
            .setOnClickListener(OpenBatteryLinkListener(this))

        requireView().findViewById<InfoListItemView>(R.id.pageAboutAppSendDataConsent)
            .setOnClickListener(TechnicalProblemDialogListener(this))

        requireView().findViewById<Button>(R.id.pageAboutAppButton)
            .setOnClickListener(PageActionListener(this))

        // The string resource's two format slots are filled with two fixed literals; if the page
        // has no context yet, title stays null.
        val title = context?.getString(
            R.string.page_about_app_app_version,
            "2024-11-05", "1.1.50"
        )
        requireView().findViewById<InfoListItemView>(R.id.pageAboutAppAppVersion).setTitle(title)
        // The manual row is made visible whatever the layout declares.
        requireView().findViewById<InfoListItemView>(R.id.pageAboutAppManual)
            .setVisibility(View.VISIBLE)
    }
}
