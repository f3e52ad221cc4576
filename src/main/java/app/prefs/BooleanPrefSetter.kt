/*
 * Puts a Boolean into an editor and returns that editor, so PrefDelegate can apply it.
 */
package app.prefs

import android.content.SharedPreferences

object BooleanPrefSetter : (SharedPreferences.Editor, String, Boolean) -> SharedPreferences.Editor {
    override fun invoke(editor: SharedPreferences.Editor, key: String, value: Boolean): SharedPreferences.Editor =
        editor.putBoolean(key, value)
}
