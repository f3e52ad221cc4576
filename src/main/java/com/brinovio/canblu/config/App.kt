package com.brinovio.canblu.config

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.work.Configuration as WorkConfiguration
import app.prefs.AppPrefs
import java.util.Locale
import timber.log.Timber

class App : Application(), WorkConfiguration.Provider {

    /**
     * Runs before onCreate, so prefs is still null here. The saved language is read
     * straight from shared preferences.
     */
    override fun attachBaseContext(base: Context?) {
        val prefs = base?.getSharedPreferences("com.brinovio.canblu", Context.MODE_PRIVATE)
        val languageCode = prefs?.getString("app_language", null)
        val localizedContext = if (languageCode != null) {
            val locale = Locale(languageCode)
            Locale.setDefault(locale)

            val configuration = Configuration(base?.resources?.configuration)
            configuration.setLocale(locale)
            base?.createConfigurationContext(configuration)
        } else {
            // With no saved language, the base context is used unchanged.
            base
        }
        super.attachBaseContext(localizedContext)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val languageCode = prefs?.appLanguage
        if (languageCode != null) {
            val locale = Locale(languageCode)
            Locale.setDefault(locale)
            val config = Configuration(resources.configuration)
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }

    override fun onCreate() {
        super.onCreate()
        prefs = AppPrefs(this)
        appContext = this
        Timber.plant(Timber.DebugTree())
    }

    /** WorkManager starts on demand, at the first report of a problem, with this configuration. */
    override fun getWorkManagerConfiguration(): WorkConfiguration = WorkConfiguration.Builder().build()

    companion object {
        /**
         * Set in onCreate and null before that, so callers must handle null.
         */
        var appContext: Context? = null
        @JvmField var prefs: AppPrefs? = null
    }
}
