/*
 * Returns a Context whose resources use the given language, which defaults to the stored app
 * language, and also sets that locale as the process-wide default. A null code returns the context
 * unchanged. A null context returns null, but only after the default locale has already been
 * changed.
 */
package app.language.listeners

import android.content.Context
import android.content.res.Configuration
import com.brinovio.canblu.config.App
import java.util.Locale

object LocaleHelper {
    fun applyLocale(context: Context?, languageCode: String? = App.prefs?.appLanguage): Context? {
        if (languageCode == null)
            return context
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val configuration: Configuration = Configuration(context?.resources?.configuration)
        configuration.setLocale(locale)
        return context?.createConfigurationContext(configuration)
    }
}
