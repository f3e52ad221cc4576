package app.page.service

import android.Manifest
import androidx.annotation.RequiresPermission
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * This interface is used by the Retrofit client to connect to the server
 */
interface ServerApi {

    /**
     * Login call to the server
     *
     * @param action The called procedure
     * @param login The username to be logged in with
     * @param code The Access Code to be used
     * @param data The additional information: License Info/Manufacturer details
     * @param type Flag to instruct the server whether to expect text or XML instructions
     *
     * @return An instance of [Call] usable with any [Retrofit] degign of its [ResponseBody] usage
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @Headers("Accept-Encoding: identity")
    @GET("server.php")
    fun fetchUserInfo(
        @Query("action") action: String,
        @Query("user") login: String,
        @Query("c5") code: String,
        @Query("description") data: String,
        @Query("outputTypeFormat") type: String
    ):Call<ResponseBody>

    /**
     * Login call to the server
     *
     * @param action The called procedure
     * @param authorization Data used to authenticate the call for special procedures (Payment)
     * @param code The Access Code to be used
     * @param data The additional information: License Info/Manufacturer details
     * @param type Flag to instruct the server whether to expect text or XML instructions
     *
     * @return An instance of [Call] usable with any [Retrofit] degign of its [ResponseBody] usage
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @GET("server.php")
    fun fetchJwtPrep(
        @Query("action") action: String,
        @Query("auth") authorization: String,
        @Query("jwt_prep") login: String,
        @Query("c5") code: String,
        @Query("description") data: String,
        @Query("outputTypeFormat") type: String
    ):Call<ResponseBody>

    /**
     * Status event call to the server
     *
     * @param action The called procedure
     * @param code The Access Code to be used
     * @param authorization The JWT used to access the procedure
     * @param key The reported event
     * @param event The current server status
     * @param data The details of the current server status
     *
     * @return An instance of [Call] usable with any [Retrofit] degign of its [ResponseBody] usage
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @GET("server.php")
    fun sendStatusEvent(
        @Query("action") action: String,
        @Query("c5") code: String,
        @Query("jwt") authorization: String,
        @Query("event") key: String,
        @Query("status") event: String,
        @Query("description") data: String
    ):Call<ResponseBody>

    /**
     * Diagnostics upload to the server
     *
     * @param action The called procedure
     * @param file The contents of the diagnostics file, sent as the request body
     *
     * @return An instance of [Call] usable with any [Retrofit] degign of its [ResponseBody] usage
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @POST("server.php")
    fun sendLogFile(
        @Query("action") action: String,
        @Body file: RequestBody
    ):Call<ResponseBody>
}
