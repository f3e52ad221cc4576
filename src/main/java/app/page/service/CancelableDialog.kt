package app.page.service

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.StyleRes
import com.ets.qsafe.id.can.R
import kotlin.jvm.internal.Ref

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

        /**
         * Builds the service login window: user and password fields, the login button with its
         * progress bar, and the cancel button. The login button runs [LoginClickListener], whose
         * result comes back through [LoginErrorListener]; the cancel button runs
         * [ConfirmDialogButtonClickListener].
         */
        fun create(): CancelableDialog {
            val dialog = CancelableDialog(context, themeResId)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(cancelable)
            val contentView = Ref.ObjectRef<View>()
            contentView.element = LayoutInflater.from(context).inflate(R.layout.dialog_login, null)
            // Shared by both listeners, so either one replaces the other's toast.
            val toast = Ref.ObjectRef<Toast>()
            val loginButton = contentView.element.findViewById<Button>(R.id.loginButton)
            val progressBar = contentView.element.findViewById<ProgressBar>(R.id.loginProgress)
            val resultListener = LoginErrorListener(this, contentView, dialog, toast, loginButton, progressBar)
            loginButton.setOnClickListener(
                LoginClickListener(this, loginButton, progressBar, contentView, resultListener, toast)
            )
            contentView.element.findViewById<Button>(R.id.loginCancelButton)
                .setOnClickListener(ConfirmDialogButtonClickListener(this, dialog))
            dialog.setContentView(contentView.element)
            return dialog
        }
    }

    /**Interface to track the dialog's callback*/
    interface Callback {
        /**
         * Called by LoginErrorListener when the login succeeds, before the dialog is cancelled.
         */
        fun onCancel()
    }
}
