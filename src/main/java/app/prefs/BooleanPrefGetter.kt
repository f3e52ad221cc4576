/*
 * Reads a Boolean preference, or the given default when the key is missing.
 */
package app.prefs

import android.content.SharedPreferences

object BooleanPrefGetter : (SharedPreferences, String, Boolean) -> Boolean {
    override fun invoke(preferences: SharedPreferences, key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)
}
