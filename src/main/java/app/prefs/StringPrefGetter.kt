/*
 * Reads a nullable String preference, or the given default when the key is missing.
 */
package app.prefs

import android.content.SharedPreferences

object StringPrefGetter : (SharedPreferences, String, String?) -> String? {
    override fun invoke(preferences: SharedPreferences, key: String, defaultValue: String?): String? =
        preferences.getString(key, defaultValue)
}
