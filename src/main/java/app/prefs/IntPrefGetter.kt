/*
 * Reads an Int preference, or the given default when the key is missing.
 */
package app.prefs

import android.content.SharedPreferences

object IntPrefGetter : (SharedPreferences, String, Int) -> Int {
    override fun invoke(preferences: SharedPreferences, key: String, defaultValue: Int): Int =
        preferences.getInt(key, defaultValue)
}
