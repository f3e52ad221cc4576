/*
 * Binds one preference key and its default to a PrefDelegate, with the String or Boolean getter
 * and setter objects for that type.
 */
package app.prefs

import android.content.SharedPreferences

fun SharedPreferences.stringPref(key: String, defaultValue: String?) = PrefDelegate(this, key, defaultValue, StringPrefGetter, StringPrefSetter)

fun SharedPreferences.boolPref(key: String, defaultValue: Boolean) = PrefDelegate(this, key, defaultValue, BooleanPrefGetter, BooleanPrefSetter)
