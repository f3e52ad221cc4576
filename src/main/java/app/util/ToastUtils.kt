/*
 * Shows a short or long toast for a string resource through a page's context, and skips pages that
 * are not attached.
 */
package app.util

import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Toasts shown on behalf of a page.
 */
object ToastUtils {
    /**
     * Shows the string [res] for [duration] (Toast.LENGTH_SHORT or LENGTH_LONG); a page without a
     * context shows nothing.
     */
    @JvmStatic
    fun showToast(fragment: Fragment, res: Int, duration: Int) {
        val context = fragment.context ?: return
        Toast.makeText(context, res, duration).show()
    }
}
