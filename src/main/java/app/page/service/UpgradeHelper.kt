package app.page.service

import android.content.Context
import com.brinovio.canblu.view.pages.service.UpgradeHandler

/**
 * Data handling class for the service Login Dialog window
 *
 * Stands between the actual [UpgradeHandler] to handle network communications and the window view
 * to catch input changes and send error messages
 *
 * @param context [Context] of the Login Dialog window, not used by this class
 */
class UpgradeHelper(context: Context) {
    /**Data handler used for server communications/main upgrade procedure*/
    lateinit var upgradeHandler: UpgradeHandler

    /**Listener used to forward the results received from the server*/
    lateinit var listener: UpgradeHelperListener

    /**Username to be used in Login attempts*/
    var login = ""

    /**Password to be used in Login attempts*/
    var password = ""

    /**Access code to be used in Login attempts*/
    var authCode = ""

    //INPUT PARAMETERS

    var data: IntArray? = null

    /**Main callback used to receive server responses for the button*/
    val upgradeCallback: UpgradeHandler.Listener = object : UpgradeHandler.Listener {

        /**Holds and forwards the error message received from the server to the Helper listener*/
        override fun onError(error: LoginError) {
            // Both forwards need listener to be assigned first. Reading an unset lateinit throws
            // UninitializedPropertyAccessException.
            listener.onError(error)
        }

        /**Forwards the successful Login to the Helper listener*/
        override fun onSuccess() {
            // Success goes to onCancelled, the same path that closes the login dialog.
            listener.onCancelled()
        }
    }

    /**
     * The general interface for the results of Login attempts
     */
    interface UpgradeHelperListener {
        /**
         * Called when the login succeeds. See upgradeCallback.onSuccess.
         */
        fun onCancelled()
        fun onError(error: LoginError?)
    }
}
