package app.page.service

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StyleRes

/**
 * The context!! throws NullPointerException for a null context. A non-null context is required.
 */
class CancelableDialog
    /**
     * Creates a custom dialog
     */
    constructor(context: Context?, themeResId: Int) : Dialog(context!!, themeResId) {

    /**Build-time object for the Dialog's parameters*/
    class Builder(
        /**Context of the application's current state*/
        val context: Context,
        /**Theme of the resulting window*/
        @StyleRes val themeResId: Int
    ) {
        /**Callback to pass the dialog's results*/
        var callback: Callback? = null
        /**Flag to enable/disable forceful interaction*/
        var cancelable = true
        /**Listener for canceling the dialog*/
        var cancelListener: DialogInterface.OnClickListener? = null
    }

    /**Interface to track the dialog's callback*/
    interface Callback {
        /**
         * Called by LoginErrorListener when the login succeeds, before the dialog is cancelled.
         */
        fun onCancel()
    }
}
