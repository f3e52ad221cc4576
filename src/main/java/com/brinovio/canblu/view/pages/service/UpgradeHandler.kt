/*
 * Runs a three-request login against the upgrade server through Retrofit and reports the outcome
 * to one Listener. buildService must be called first to create the ServerApi and Gson, and then
 * logIn stores the credentials and starts authorization_01. Every reply goes through readResponse,
 * which copies the needed values into parameterResponse and then calls handleNextRequest.
 * currentAction records the step in flight and decides both how a reply is parsed and what runs
 * next: salt and jwt_prep feed authorization_02, its jwt feeds the upgradelog event, and that
 * event's success ends the chain with onSuccess. Callbacks are posted to the main looper, so all
 * state changes happen on one thread.
 */
package com.brinovio.canblu.view.pages.service

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import app.page.service.LoginError
import app.page.service.ServerApi
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Keep class UpgradeHandler {
    /**
     * onError gets code 1 for connection or HTTP failures and code 2, with the server's message,
     * when the reply status is error.
     */
    interface Listener { fun onError(error: LoginError); fun onSuccess() }
    private lateinit var gson: Gson
    private lateinit var service: ServerApi
    /**
     * Stays null until setListener is called; outcomes that arrive before then are dropped.
     */
    private var listener: Listener? = null
    val STATUS_SUCCESS = "success"

    val STATUS_ERROR = "error"

    val LOG_STATUS_OK = "OK"

    val LOG_STATUS_ERROR = "ERROR"

    val ACTION_AUTH1 = "authorization_01"

    val ACTION_AUTH2 = "authorization_02"

    val ACTION_UPGRADELOG = "upgradelog"

    private val PARAM_FORMAT = "json"

    private val EVENT_SERVICE = "login mobile app"

    private var login = ""

    private var password = ""

    /**
     * Sent unchanged with every request of the sequence.
     */
    private var c5 = ""

    /**
     * Stays empty until the first request, so replies and errors that arrive before logIn match no
     * step and are ignored.
     */
    private var currentAction = ""
    /*Значения, полученные при разборе JSON-ответов сервера,
     * необходимые для последующих запросов*/
    private var parameterResponse: ParameterResponse = ParameterResponse()
    /*Свойство paramDescription передается в каждом запросе, содержит
      * строку вида: appPackageName_appVersion_android_apiAndroidAPIver*/
    private val paramDescription = "com.ets.qsafe.id.can_1.1.50_android_api" + Build.VERSION.SDK_INT

    private fun handleError(error: LoginError) {
        // Errors reach the listener only while one of the three login steps is current.
        if (currentAction == ACTION_AUTH1 || currentAction == ACTION_AUTH2 || currentAction == ACTION_UPGRADELOG)
            listener?.onError(error)
    }

    /**
     * Advances the chain: authorization_01 leads to authorization_02, which leads to the
     * upgradelog event.
     */
    private fun handleNextRequest() {
        if (currentAction == ACTION_AUTH1) {
            actionAuth2()
        } else if (currentAction == ACTION_AUTH2) {
            actionEventLog(true, EVENT_SERVICE)
        } else if (currentAction == ACTION_UPGRADELOG) {
            // the event log ends the sequence
        }
    }

    /**
     * Первый шаг авторизации: запрос с логином, в ответе приходят соль и jwt_prep
     */
    fun actionAuth1() {
        // Set before enqueueing, so readResponse parses the reply as an authorization_01 answer.
        currentAction = ACTION_AUTH1
        val call: Call<ResponseBody> = service.fetchUserInfo(
            ACTION_AUTH1,
            login, c5, paramDescription, PARAM_FORMAT
        )
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                readFailure()
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                readResponse(response)
            }
        })
    }

    /**
     * Второй шаг авторизации: hex(SHA1(login + salt + password)) и поле jwt_prep,
     * полученные в ответе на запрос действия authorization_01
     */
    fun actionAuth2() {
        currentAction = ACTION_AUTH2
        // Uses the salt saved from the authorization_01 reply, so this step only makes sense after
        // actionAuth1 has succeeded.
        val saltedPassword = login + parameterResponse.salt + password
        var res = ByteArray(0)
        try {
            val md: MessageDigest = MessageDigest.getInstance("SHA-1")
            md.reset()
            // If the digest cannot be made, res stays a zero-length array and the loop below
            // appends nothing.
            res = md.digest(saltedPassword.toByteArray(Charset.forName("UTF-8")))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val checksum = StringBuffer()
        for (b in res) {
            // Each byte becomes two lowercase hex digits; for byte -89 (0xA7), toInt gives
            // 0xFFFFFFA7, shr 4 then masking leaves 0xA, which is 'a', and the low nibble is '7',
            // giving "a7". SHA-1's 20 bytes give 40 characters.
            checksum.append(Character.forDigit(b.toInt() shr 4 and 0x0F, 16))
            checksum.append(Character.forDigit(b.toInt() and 0x0F, 16))
        }
        val call: Call<ResponseBody> = service.fetchJwtPrep(
            currentAction,
            checksum.toString(), parameterResponse.jwt_prep, c5, paramDescription, PARAM_FORMAT
        )
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                readFailure()
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                readResponse(response)
            }
        })
    }

    /**
     * Запрос записи события в лог
     *
     * @param success Флаг успеха/неуспеха
     * @param eventName Название события
     */
    fun actionEventLog(success: Boolean, eventName: String) {
        currentAction = ACTION_UPGRADELOG
        // Carries the jwt from the authorization_02 reply, and OK or ERROR depending on success.
        val call: Call<ResponseBody> = service.sendStatusEvent(
            ACTION_UPGRADELOG, c5, parameterResponse.jwt, eventName,
            if (success) LOG_STATUS_OK else LOG_STATUS_ERROR, paramDescription
        )
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                readFailure()
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                readResponse(response)
            }
        })
    }

    /**
     * Create the retrofit service and the Gson instance. The base URL is the system property
     * upgrade.server when set (runs and tests point it at a local server), else the default.
     */
    fun buildService() {
        val retrofitBuilder =
            Retrofit.Builder()
                // Results on the main thread, as Retrofit gives them on Android, on any host.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .baseUrl(System.getProperty("upgrade.server", "https://upgrade.example/"))
        val retrofit: Retrofit = retrofitBuilder.build()
        service = retrofit.create(ServerApi::class.java)
        gson = Gson()
    }

    /**
     * The credentials are kept in fields because actionAuth2 needs login and password again after
     * the first reply.
     */
    fun logIn(login: String, password: String, c5: String) {
        this.login = login
        this.password = password
        this.c5 = c5
        this.actionAuth1()
    }

    fun readFailure() {
        handleError(LoginError(1, "connection"))
    }

    fun readResponse(response: Response<ResponseBody>) { //сборка JSON-ответов сервера
        // string() consumes the body, so it is read once here and the same text is parsed several
        // times below.
        val body: ResponseBody? = response.body()
        val responseStr: String? = body?.string()
        // A missing body gives a null string, for which Gson returns null, so such a reply goes on
        // to the HTTP status check.
        val simpleResponse: SimpleResponse? = gson.fromJson(responseStr, SimpleResponse::class.java)
        if (simpleResponse != null && simpleResponse.status == STATUS_SUCCESS) {/*обработка каждого вида ответов*/
            parameterResponse.message = simpleResponse.message
            if (currentAction == ACTION_AUTH1) {
                val responseAuthentication: Authentication = gson
                    .fromJson(responseStr, Authentication::class.java)
                // Saved for actionAuth2, which hashes with the salt and sends jwt_prep back.
                parameterResponse.jwt_prep = responseAuthentication.response.jwt_prep
                parameterResponse.salt = responseAuthentication.response.salt
            } else if (currentAction == ACTION_AUTH2) {
                val responseAuthentication2: Authentication2 = gson.fromJson(
                    responseStr,
                    Authentication2::class.java
                )
                parameterResponse.jwt = responseAuthentication2.response.jwt
                parameterResponse.mode = responseAuthentication2.response.mode.toInt()
            } else if (currentAction == ACTION_UPGRADELOG) {
                val responseUpgradeLog: UpgradeLog = gson.fromJson(
                    responseStr,
                    UpgradeLog::class.java
                )
                // Fires before handleNextRequest, which has no further step for this action, so
                // the sequence ends here.
                listener?.onSuccess()
            }
            /*вызов следующего запроса или окончание последовательности*/
            this.handleNextRequest()
        } else if (simpleResponse != null && simpleResponse.status == STATUS_ERROR) {
            // The server's message is kept in parameterResponse and passed to the listener with
            // code 2.
            parameterResponse.message = simpleResponse.message
            handleError(
                LoginError(
                    2, parameterResponse.message
                )
            )
        } else if (!response.isSuccessful) {
            // Reached only when the body has no readable status; for example, a 500 with an empty
            // body gives LoginError(1, "HTTP 500"). A 2xx reply with any other status falls
            // through and reports nothing.
            handleError(LoginError(1, "HTTP ${response.code()}"))
        }
    }

    fun setListener(listener: Listener) {
        // Replaces any earlier listener, so only the latest one is notified.
        this.listener = listener
    }

}
