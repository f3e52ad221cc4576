/*
 * Singleton holding b, typed over i.w.b and Method, and a, which holds only Bundle's class.
 */
package f.r

import android.os.Bundle
import java.lang.reflect.Method

internal object g_2 {

    val b = f.f.a<i.w.b<out e>, Method>()

    val a: Array<Class<Bundle>> = arrayOf(Bundle::class.java)
}
