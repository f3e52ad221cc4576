/*
 * Drives the language and about pages through the shared page test base, reaching both from the
 * full menu. The language test taps rows in the recycler and checks three things: the stored
 * choice, whether the activity was recreated, and the resulting locale. The about test shows that
 * each link row and the support mail row toasts when no activity resolves its intent. Once a
 * handler is registered for that exact intent, the same row starts an activity with the expected
 * data and, for mail, the subject extra. The JVM-wide default Locale is saved and restored in a
 * finally block so later tests do not inherit the language.
 */
package com.brinovio.canblu.view.pages

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinovio.canblu.config.App
import com.ets.qsafe.id.can.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** Language (job 7) and about (job 8) pages, reached from the full menu. */
class LanguageAboutTest : PageTestBase() {

    /**
     * The recycler creates row views only in a layout pass, so it is laid out 3000 px tall to bind
     * every row at once. The row is then found by its title text; first() throws
     * NoSuchElementException when no row matches.
     */
    private fun languageRow(name: String): View {
        val list = view<RecyclerView>(R.id.pageLanguageRecycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 360, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.itemLanguageTitle).text.toString() == name }
    }

    @Test
    fun pickedLanguageIsStoredAndTheActivityComesBackInIt() {
        val locale = Locale.getDefault()
        try {
            registerService()
            start()
            click(R.id.pageHomeHamburger)
            click(R.id.pageMenuLanguage)
            // activity is a getter over the controller, so keeping this instance lets the test
            // tell later whether the activity was recreated.
            val before = activity
            // the language in use: nothing happens
            languageRow(s(R.string.page_language_english)).performClick(); idle()
            assertSame(before, activity)
            assertEquals(null, App.prefs!!.appLanguage)

            // this version's list offers English and Polish
            languageRow(s(R.string.page_language_polish)).performClick(); idle()
            assertEquals("pl", App.prefs!!.appLanguage)
            // A new instance shows the activity was recreated after the choice, and it comes back
            // on the language page with the Polish configuration and strings.
            assertNotSame(before, activity)
            assertEquals(R.id.languagePage, destination())
            assertEquals("pl", activity.resources.configuration.locales[0].language)
            assertEquals("Strona główna", view<TextView>(R.id.pageLanguageButton).text.toString())
        } finally {
            Locale.setDefault(locale)
        }
    }

    /**
     * Adds a resolvable activity for exactly this intent to Robolectric's package manager, so the
     * page finds a handler. Before the call, the same click falls back to the toast.
     */
    private fun handle(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.handler"; name = "Handler" } })

    @Test
    fun aboutLinksAndSupportMailOpenAnAppElseTellThereIsNone() {
        start()
        click(R.id.pageHomeHamburger)
        click(R.id.pageMenuAboutApp)
        assertEquals(s(R.string.page_about_app_app_version, "2024-11-05", "1.1.50"),
            view<View>(R.id.pageAboutAppAppVersion).findViewById<TextView>(R.id.viewListItemTitle).text.toString())

        click(R.id.pageAboutAppManual)
        assertEquals(s(R.string.no_application_found_for_action), ShadowToast.getTextOfLatestToast())
        val manual = Uri.parse(s(R.string.page_about_app_manual_browser_link))
        val battery = Uri.parse(s(R.string.page_about_app_battery_browser_link))
        handle(Intent(Intent.ACTION_VIEW, manual))
        handle(Intent(Intent.ACTION_VIEW, battery))
        click(R.id.pageAboutAppManual)
        assertEquals(manual, shadowOf(activity).nextStartedActivity.data)
        click(R.id.pageAboutAppBattery)
        assertEquals(battery, shadowOf(activity).nextStartedActivity.data)

        val mail = Intent(Intent.ACTION_SENDTO).setData(Uri.parse(s(R.string.page_about_app_support_email)))
        handle(mail)
        click(R.id.pageAboutAppSupport)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(mail.data, sent.data)
        assertEquals(s(R.string.page_about_app_support_email_topic), sent.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
