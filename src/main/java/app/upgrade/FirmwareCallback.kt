/*
 * Any HTTP response, successful or not, goes to owner.handleResponse; when the call fails without
 * a response, owner.reportConnectionError runs and the Throwable is ignored.
 */
package app.upgrade

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FirmwareCallback(val owner: UpgradeClient) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        owner.handleResponse(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        owner.reportConnectionError()
    }
}
