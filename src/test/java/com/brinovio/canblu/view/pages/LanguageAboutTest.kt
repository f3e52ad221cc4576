package com.brinovio.canblu.view.pages

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.bluetooth.commands.ActionSink
import app.gesture.LogBuffer
import com.brinovio.canblu.config.App
import com.ets.qsafe.id.can.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Locale

/** Language (job 7) and about (job 8) pages, reached from the full menu. */
class LanguageAboutTest : PageTestBase() {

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
            val before = activity
            // the language in use: nothing happens
            languageRow(s(R.string.page_language_english)).performClick(); idle()
            assertSame(before, activity)
            assertEquals(null, App.languageStore!!.appLanguage)

            // this version's list offers English and Polish
            languageRow(s(R.string.page_language_polish)).performClick(); idle()
            assertEquals("pl", App.languageStore!!.appLanguage)
            assertNotSame(before, activity)
            assertEquals(R.id.languagePage, destination())
            assertEquals("pl", activity.resources.configuration.locales[0].language)
            assertEquals("Strona główna", view<TextView>(R.id.pageLanguageButton).text.toString())
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun storedLanguageShowsItsStrings() {
        val locale = Locale.getDefault()
        try {
            prefs.edit().putString("app_language", "de").commit()
            start()
            click(R.id.pageHomeHamburger)
            assertEquals("Über die App", view<View>(R.id.pageMenuAboutApp).findViewById<TextView>(R.id.viewListItemTitle).text.toString())
        } finally {
            Locale.setDefault(locale)
        }
    }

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

    @Test
    fun reportedProblemGoesToTheLogFileAndIsUploadedOnce() {
        System.setProperty("canblu.server", "http://127.0.0.1:9/")
        try {
            start()
            val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
            LogBuffer.queue.clear()
            ActionSink.AnalyticsLog.log("first line")
            ActionSink.AnalyticsLog.log("second line")
            click(R.id.pageHomeHamburger)
            click(R.id.pageMenuAboutApp)
            repeat(2) {
                click(R.id.pageAboutAppSendDataConsent)
                assertEquals(s(R.string.page_about_app_technical_problem_message), message())
                press(BUTTON_POSITIVE)
                val form = dialog()
                form.findViewById<EditText>(R.id.diagnosticSubjectEditText).setText("Key lost")
                form.findViewById<EditText>(R.id.diagnosticDescriptionEditText).setText("Key 2 not found")
                press(BUTTON_POSITIVE, form)
            }
            val log = File(app.filesDir, "file0.log").readText()
            assertTrue(log, log.startsWith("Subject: Key lost\nDescription: Key 2 not found\n"))
            assertTrue(log, log.contains("\n\nfirst line\nsecond line\n"))
            // the second report does not queue a second upload
            assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("WorkSchedulerLogRequest").get().size)
        } finally {
            WorkManagerImpl.setDelegate(null)
            // WorkManager's constraint trackers are a process-wide singleton holding this test's context
            ReflectionHelpers.setStaticField(Trackers::class.java, "sInstance", null)
            System.clearProperty("canblu.server")
        }
    }
}
