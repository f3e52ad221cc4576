/*
 * Sends every response, whatever its HTTP code, to owner.handleResponse, and turns a call failure
 * into owner.reportConnectionError, without the Throwable.
 */
package app.upgrade

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserDataCallback(val owner: UpgradeClient) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        owner.handleResponse(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        owner.reportConnectionError()
    }
}
