/*
 * Builds a Retrofit-backed UpgradeClient and relays its results to an UpgradeListener. The
 * constructor creates the Retrofit service, with callbacks delivered on the main thread and a base
 * URL read from the upgrade.server system property with a built-in default. It then registers
 * itself as the client's UpgradeListener2. login copies the credentials onto the client and
 * enqueues the login call, and the client reports results through the overrides here, which log
 * them and forward them to listener. The firmware list is copied into firmwares before it is
 * forwarded.
 */
package app.upgrade

import android.content.Context
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.brinovio.canblu.view.pages.service.UserDataItem
import retrofit2.Retrofit

class UpgradeConnection(var context: Context, mode: Int)
	: UpgradeListener2 {

    var request: UpgradeClient = UpgradeClient(context, mode)
	/**
	 * These start blank; login copies them onto the client when called, so set them first.
	 */
	var login: String = ""
	var password: String = ""
	var authCode: String = ""

    var listener: UpgradeListener? = null
    var firmwares: MutableList<UserDataItem> = ArrayList()

    init {
        val retrofit = Retrofit.Builder()
                // Results on the main thread, as Retrofit gives them on Android, on any host.
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .baseUrl(System.getProperty("upgrade.server", "https://upgrade-server.example/")).build()
        // service, gson and upgradeListener are filled in here, before any call, since login reads
        // client.service at once.
        this.request.service = retrofit.create(UpgradeService::class.java)
        this.request.gson = Gson()
		this.request.upgradeListener = this
    }

    fun login() {
		val client = request
		client.login = login
		client.password = password
		client.authCode = authCode
		val action = "authorization_01"
		client.action = action
		client.service.requestLogin(action, login, authCode, "5.51;7612", "json")
				.enqueue(LoginCallback(client))
    }

	override fun onAuthenticated() {
		Log.d(TAG, "OnActionLogInSuccess")
		// The safe cast yields null when no listener is set, and then nothing is called; the other
		// forwarding overrides work the same way.
		val l = listener
		(l as? UpgradeListener)?.onLogInSuccess()
	}

	override fun onUserDataLoaded(firmwares: List<UserDataItem>) {
		Log.d(TAG, "OnActionGetUserDataSuccess, firmwares: ${firmwares.size}")
		// The incoming list is copied, so later changes to the caller's list do not reach
		// firmwares; the listener receives this copy.
		this.firmwares = ArrayList(firmwares)
		listener?.onUserDataLoaded(this.firmwares)
	}

	override fun onItemChanged(item: UserDataItem?) {
		Log.d(TAG, "OnActionGetFirmwareStartDownload")
		val l = listener
		(l as? UpgradeListener)?.onFirmwareDownloadStart(item)
	}

	override fun onFileSaved(file: String) {
		Log.d(TAG, "OnActionGetFirmwareSuccess, download file: $file")
		val l = listener
		(l as? UpgradeListener)?.onFirmwareDownloaded(file)
	}

	override fun onUpgradeListError(error: UpgradeError) {
		Log.d(TAG, "OnActionGetFirmwareError")
		val l = listener
		(l as? UpgradeListener)?.onFirmwareError(error)
	}

	override fun onLoginError(error: UpgradeError) {
		Log.d(TAG, "OnActionLogInError")
		val l = listener
		(l as? UpgradeListener)?.onLogInError(error)
	}

	override fun onUserDataError(error: UpgradeError) {
		Log.d(TAG, "OnActionGetUserDataError")
		val l = listener
		(l as? UpgradeListener)?.onUserDataError(error)
	}

}

private const val TAG = "UpgradeConnection"
