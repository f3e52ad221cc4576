/*
 * Hands each login response, whatever its HTTP status, to owner.handleResponse; a failed call with
 * no response triggers owner.reportConnectionError, and the exception is not passed on.
 */
package app.upgrade

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginCallback(val owner: UpgradeClient) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        owner.handleResponse(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        owner.reportConnectionError()
    }
}
