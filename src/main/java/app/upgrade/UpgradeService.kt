/*
 * Declares the Retrofit GET calls to server.php. Each call returns the raw body so UpgradeClient
 * can parse it with Gson. Every call passes the step name as action, the authCode as c5, and
 * description and outputTypeFormat values.
 */
package app.upgrade

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface UpgradeService {

    /**
     * auth carries the salted SHA-1 hex, and jwt_prep comes from the first authorization response.
     */
    @GET("server.php")
    fun requestAuthorization(
        @Query("action") action: String?,
        @Query("auth") auth: String?,
        @Query("jwt_prep") jwt_prep: String?,
        @Query("c5") authCode: String?,
        @Query("description") description: String?,
        @Query("outputTypeFormat") outputTypeFormat: String?
    ): Call<ResponseBody>

    /**
     * An explicit identity encoding stops OkHttp from asking for gzip, so the body arrives
     * uncompressed.
     */
    @Headers("Accept-Encoding: identity")
    @GET("server.php")
    fun requestLogin(
        @Query("action") action: String?,
        @Query("user") user: String?,
        @Query("c5") authCode: String?,
        @Query("description") description: String?,
        @Query("outputTypeFormat") outputTypeFormat: String?
    ): Call<ResponseBody>

    @GET("server.php")
    fun requestUserData(
        @Query("action") action: String?,
        @Query("jwt") jwt: String?,
        @Query("c5") authCode: String?,
        @Query("description") description: String?,
        @Query("outputTypeFormat") outputTypeFormat: String?
    ): Call<ResponseBody>

    /**
     * Sends the firmware file reference as fileNON. downloadFirmwareBlu, used when mode is 1,
     * sends it as fileBIE instead.
     */
    @Headers("Accept-Encoding: identity")
    @GET("server.php")
    fun downloadFirmware(
        @Query("action") action: String?,
        @Query("jwt") jwt: String?,
        @Query("c5") authCode: String?,
        @Query("fileNON") non: String?,
        @Query("description") description: String?,
        @Query("outputTypeFormat") outputTypeFormat: String?
    ): Call<ResponseBody>

    @Headers("Accept-Encoding: identity")
    @GET("server.php")
    fun downloadFirmwareBlu(
        @Query("action") action: String?,
        @Query("jwt") jwt: String?,
        @Query("c5") authCode: String?,
        @Query("fileBIE") bie: String?,
        @Query("description") description: String?,
        @Query("outputTypeFormat") outputTypeFormat: String?
    ): Call<ResponseBody>

}
