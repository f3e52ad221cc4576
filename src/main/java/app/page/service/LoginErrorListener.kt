package app.page.service

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import app.page.service.UpgradeHelper.UpgradeHelperListener
import kotlin.jvm.internal.Ref

class LoginErrorListener(
    /**Data handler's callback dialog builder*/
    private val builder: CancelableDialog.Builder,
    /**Dialog View object*/
    private val contentView: Ref.ObjectRef<View>,
    /**Data handler's callback dialog*/
    private val dialog: CancelableDialog,
    /**Contents of the Login Error Toast*/
    private val toast: Ref.ObjectRef<Toast>,
    /**Login button to be shown again once the Login failed*/
    private val button: Button,
    /**The progress bar object to be hidden once the Login failed*/
    private val progressBar: ProgressBar
) : UpgradeHelperListener {

    /**Callback handler function to receive an indicator that the Login was successful on the server*/
    override fun onCancelled() {
        (builder.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(contentView.element.windowToken, 0)

        // The success path runs the builder's callback before cancelling the dialog. The keyboard
        // is hidden first, while the content view still has its window token.
        builder.callback?.onCancel()

        dialog.cancel()
    }

    /**Callback handler function to receive an indicator that the Login failed on the server*/
    override fun onError(error: LoginError?) {
        // Cancel the earlier toast so repeated failures don't queue behind each other. The Ref is
        // shared with LoginClickListener, so either class can replace the other's toast.
        toast.element?.cancel()

        // A null error shows as "Login error: null".
        toast.element = Toast.makeText(builder.context,
            "Login error: ${error?.message}",
            Toast.LENGTH_LONG)

        toast.element?.show()

        // Undo the loading state that LoginClickListener set, so the user can try again.
        button.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }
}
