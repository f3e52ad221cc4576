/*
 * Puts a nullable String into an editor and returns that editor, so PrefDelegate can apply it.
 */
package app.prefs

import android.content.SharedPreferences

object StringPrefSetter : (SharedPreferences.Editor, String, String?) -> SharedPreferences.Editor {
    override fun invoke(editor: SharedPreferences.Editor, key: String, value: String?): SharedPreferences.Editor =
        editor.putString(key, value)
}
