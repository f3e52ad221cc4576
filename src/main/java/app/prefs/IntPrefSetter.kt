/*
 * Puts an Int into an editor and returns that editor, so PrefDelegate can apply it.
 */
package app.prefs

import android.content.SharedPreferences

object IntPrefSetter : (SharedPreferences.Editor, String, Int) -> SharedPreferences.Editor {
    override fun invoke(editor: SharedPreferences.Editor, key: String, value: Int): SharedPreferences.Editor =
        editor.putInt(key, value)
}
