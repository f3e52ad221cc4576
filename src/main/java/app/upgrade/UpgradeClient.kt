/*
 * Runs a chain of server requests, and the action field holds the current step. handleResponse
 * parses each raw body with Gson and checks the common status first. On success it copies that
 * step's results into params and notifies upgradeListener. For the two authorization steps it then
 * advances action and enqueues the next request. The chain is authorization_01 (salt and
 * jwt_prep), then authorization_02 (jwt), then the user-data list. Firmware downloads are started
 * from outside after action and selectedItem are set. Failures go through dispatchEvent to the
 * listener method for the current step.
 */
package app.upgrade

import android.content.Context
import android.util.Base64

import com.google.gson.Gson
import com.brinovio.canblu.upgrade.Authentication
import com.brinovio.canblu.upgrade.Authentication2
import com.brinovio.canblu.upgrade.ParameterResponse
import com.brinovio.canblu.upgrade.SimpleResponse
import com.brinovio.canblu.upgrade.UpgradeFile
import com.brinovio.canblu.upgrade.UserData
import com.brinovio.canblu.view.pages.service.UserDataItem

import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import okhttp3.ResponseBody

import retrofit2.Response

class UpgradeClient(
    var context: Context?,
    var mode: Int
) {
    /**
     * When this is null, dispatchEvent returns at once, every success notification is skipped and
     * no firmware file is written.
     */
    var upgradeListener: UpgradeListener2? = null

    /**
     * Both must be assigned before handleResponse or any request runs, or lateinit access throws.
     */
    lateinit var service: UpgradeService
    lateinit var gson: Gson

    var selectedItem: UserDataItem? = null

    /**
     * Current protocol step. handleResponse and dispatchEvent both branch on it, and an
     * unrecognised value such as the initial empty string makes them do nothing for that step.
     */
    var action: String = ""
    var params: ParameterResponse = ParameterResponse()

    /**
     * login and password are only used to build the salted SHA-1 hash. authCode is sent with every
     * request as the c5 query parameter.
     */
    var login: String = ""
    var password: String = ""
    var authCode: String = ""

    /**
     * Maps the error to the listener method for the current step. Code 1 marks connection and HTTP
     * failures and code 2 marks server-reported errors.
     */
    fun dispatchEvent(error: UpgradeError) {
        if (upgradeListener == null) return
        when (action) {
            "authorization_01", "authorization_02" -> upgradeListener?.onLoginError(error)
            "getuserdata", "getuserdatablu" -> upgradeListener?.onUserDataError(error)
            "getupgradefile", "getupgradefileblu" -> upgradeListener?.onUpgradeListError(error)
        }
    }

    fun reportConnectionError() {
        dispatchEvent(UpgradeError(1, "connection"))
    }

    /**
     * Reads the body once as a string and parses it twice: first as SimpleResponse for status and
     * message, then as the step's own type. A missing body parses to null, so only the HTTP-status
     * check at the end can fire.
     */
    fun handleResponse(response: Response<ResponseBody>) {
        val body = response.body()?.string()
        val simpleResponse = gson.fromJson<SimpleResponse>(
            body,
            SimpleResponse::class.java
        )
        if (simpleResponse != null && simpleResponse.status == "success") {
            params.message = simpleResponse.message
            when (action) {
                "authorization_01" -> {
                    val authResponse = gson.fromJson(body, Authentication::class.java)
                    params.jwt_prep = authResponse.response.jwt_prep
                    params.salt = authResponse.response.salt
                }

                "authorization_02" -> {
                    val authResponse =
                        gson.fromJson<Authentication2>(body, Authentication2::class.java)
                    params.jwt = authResponse.response.jwt
                    // mode arrives as a string, and toInt throws if it is not numeric.
                    params.mode = authResponse.response.mode.toInt()
                    upgradeListener?.onAuthenticated()
                }

                "getuserdata", "getuserdatablu" -> {
                    val authResponse =
                        gson.fromJson<UserData>(body, UserData::class.java)
                    params.cnt = authResponse.response.data.cnt
                    params.ducats = authResponse.response.data.ducats.toInt()
                    params.items = authResponse.response.data.items
                    // Each description is Base64 text whose bytes are UTF-16. Without a byte-order
                    // mark, Java reads them as big-endian.
                    for (userFile in params.items) {
                        userFile.description = String(Base64.decode(userFile.description, Base64.DEFAULT),
                            charset("UTF-16"))
                    }
                    upgradeListener?.onUserDataLoaded(params.items)
                }

                "getupgradefile" -> {
                    params.fileContent = Base64.decode(
                        gson.fromJson(body, UpgradeFile::class.java).response.firmware.trim()
                            .replace("=", ""), Base64.DEFAULT
                    )
                    if (upgradeListener != null) {
                        val item = selectedItem
                        if (item != null) {
                            // The file is saved only when both a listener and selectedItem exist.
                            // The name is fixed, so each download replaces the previous
                            // upgrade001.bin.
                            val fileName = "upgrade001.bin"
                            FileOutputStream(File("/storage/emulated/0/Download/", fileName)).use {
                                it.write(params.fileContent)
                            }
                            upgradeListener?.onFileSaved(fileName)
                        }
                    }
                }

                "getupgradefileblu" -> {
                    params.fileContent = Base64.decode(
                        gson.fromJson(body, UpgradeFile::class.java).response.firmware.trim()
                            .replace("=", ""), Base64.DEFAULT
                    )
                    if (upgradeListener != null) {
                        val item = selectedItem
                        if (item != null) {
                            // The name is built from the item's fields: hdw A, opt B, soft C,
                            // version 2 and date D give A_B_C_ver_2_D.zip. The file goes to the
                            // app's private files directory, where
                            // UpgradeController.openFirmwareFile finds it with getFileStreamPath.
                            val fileName = String.format("%s_%s_%s_ver_%s_%s.zip",
                                item.hdw,
                                item.opt,
                                item.soft,
                                item.version,
                                item.date)
                            context?.openFileOutput(fileName, Context.MODE_PRIVATE).use {
                                it?.write(params.fileContent)
                            }
                            upgradeListener?.onFileSaved(fileName)
                        }
                    }
                }
            }
            // This second pass must run after the parsing above because it overwrites action. In
            // the other order, the authorization_01 body would be parsed as authorization_02.
            when (action) {
                "authorization_01" -> {
                    action = "authorization_02"
                    // Joined as login, salt, password with no separators, then hashed as UTF-8
                    // bytes.
                    val saltedPassword = login + params.salt + password
                    // If SHA-1 or UTF-8 is unavailable, mdbytes stays empty and an empty hex
                    // string is sent.
                    var mdbytes = ByteArray(0)
                    try {
                        val md: MessageDigest = MessageDigest.getInstance("SHA-1")
                        md.reset()
                        val buffer = saltedPassword.toByteArray(charset("UTF-8"))
                        mdbytes = md.digest(buffer)
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    val hexString = StringBuffer()
                    for (mdbyte in mdbytes) {
                        // The byte is sign-extended, but masking with 0x0f keeps just the nibble.
                        // For byte 0xAB (-85), -85 shr 4 is -6, and -6 and 0x0f is 10 ('a'); -85
                        // and 0x0f is 11 ('b'). That gives "ab", so a 20-byte digest becomes 40
                        // lowercase hex characters.
                        val d = mdbyte.toInt()
                        val digit = intArrayOf(d shr 4 and 0x0f, d and 0x0f)
                        for (j in digit) {
                            when (j) {
                                0 -> hexString.append('0')
                                1 -> hexString.append('1')
                                2 -> hexString.append('2')
                                3 -> hexString.append('3')
                                4 -> hexString.append('4')
                                5 -> hexString.append('5')
                                6 -> hexString.append('6')
                                7 -> hexString.append('7')
                                8 -> hexString.append('8')
                                9 -> hexString.append('9')
                                10 -> hexString.append('a')
                                11 -> hexString.append('b')
                                12 -> hexString.append('c')
                                13 -> hexString.append('d')
                                14 -> hexString.append('e')
                                15 -> hexString.append('f')
                            }
                        }
                    }
                    val upgradePassword = hexString.toString()
                    // Sent with action already advanced, so the reply is handled as
                    // authorization_02.
                    service.requestAuthorization(
                        action,
                        upgradePassword,
                        params.jwt_prep,
                        authCode,
                        "5.51;7612",
                        "json"
                    )
                        .enqueue(FirmwareCallback(this))
                }

                "authorization_02" -> {
                    // Uses the constructor's mode, not the params.mode just parsed. A value of 1
                    // selects the blu list.
                    action = if (mode == 1) {
                        "getuserdatablu"
                    } else {
                        "getuserdata"
                    }
                    service.requestUserData(
                        action,
                        params.jwt,
                        authCode,
                        "5.51;7612",
                        "json"
                    )
                        .enqueue(DownloadCallback(this))
                }

                "getuserdata", "getuserdatablu" -> {}
            }
        } else if (simpleResponse != null && simpleResponse.status == "error") {
            // An error status reports the server's message with code 2. Any other status on a
            // successful HTTP response reports nothing.
            params.message = simpleResponse.message
            dispatchEvent(UpgradeError(2, params.message))
        } else if (!response.isSuccessful) {
            // Reached when the body gave no status. For example, an HTTP 404 with no body gives
            // code 1 and the message "HTTP 404".
            dispatchEvent(UpgradeError(1, "HTTP ${response.code()}"))
        }
    }
}
