/*
 * Binds a property to one preferences key through a getter and setter pair passed in, so one class
 * serves every value type.
 */
package app.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefDelegate<T : Any?>(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T,
    private val getter: (SharedPreferences, String, T) -> T,
    private val setter: (SharedPreferences.Editor, String, T) -> SharedPreferences.Editor
) : ReadWriteProperty<Any, T> {

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // Each write opens a fresh editor and applies it in the background; reads keep no cache
        // and call the getter every time.
        with(sharedPreferences.edit()) { setter(this, key, value) }.apply()
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): T = getter(sharedPreferences, key, defaultValue)
}
