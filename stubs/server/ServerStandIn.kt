// Stand-in for the server behind server.php (service login, event log, firmware list and download, diagnostics
// upload), for tests and local runs; not the real server. One HTTP server on 127.0.0.1 (OkHttp MockWebServer with
// the dispatcher below); every answer is computed from the request, the users file and the firmware folder.
// Point the app at it with System.setProperty("upgrade.server", standIn.start()).
package stubs.server

import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ServerStandIn(
    usersFile: File = File("stubs/server/users.properties"),
    /** Firmware files served by getuserdata(blu)/getupgradefile(blu); names hdw_opt_soft_version_date.ext. */
    private val firmwareDir: File = File("stubs/server/firmware")
) : Dispatcher() {

    private val server = MockWebServer()
    private val users = Properties().apply { usersFile.inputStream().use { load(it) } }
    private val random = SecureRandom()
    /** jwt_prep → (login, salt) handed out by authorization_01 */
    private val prepared = ConcurrentHashMap<String, Pair<String, String>>()
    /** jwt → login, handed out by authorization_02 */
    private val sessions = ConcurrentHashMap<String, String>()

    /** Bodies of the diagnostics uploads (action=debuglog), in order of arrival. */
    val logUploads: MutableList<String> = CopyOnWriteArrayList()
    /** Events logged by upgradelog: "login: event status". */
    val events: MutableList<String> = CopyOnWriteArrayList()
    /** Actions of every request received, in order of arrival. */
    val actions: MutableList<String> = CopyOnWriteArrayList()

    /** Starts on a free port of 127.0.0.1 and returns the base URL (ending in "/"). */
    fun start(): String {
        server.setDispatcher(this)
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    private var stopped = false

    override fun shutdown() {
        if (!stopped) { stopped = true; server.shutdown() }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val query = { name: String -> url.queryParameter(name) ?: "" }
        if (url.encodedPath() != "/server.php") return MockResponse().setResponseCode(404)
        val action = query("action")
        actions.add(action)
        return when (action) {
            "authorization_01" -> {
                val login = query("user")
                if (users.getProperty(login) == null) error("Unknown user $login")
                else {
                    val salt = token(8)
                    val prep = token(16)
                    prepared[prep] = login to salt
                    answer("success", "", mapOf("jwt_prep" to prep, "salt" to salt))
                }
            }
            "authorization_02" -> {
                val pending = prepared.remove(query("jwt_prep"))
                if (pending == null) error("Unknown jwt_prep")
                else if (query("auth") != sha1Hex(pending.first + pending.second + users.getProperty(pending.first)))
                    error("Wrong login or password")
                else {
                    val jwt = token(24)
                    sessions[jwt] = pending.first
                    answer("success", "", mapOf("jwt" to jwt, "mode" to "1"))
                }
            }
            "upgradelog" -> withSession(query("jwt")) { login ->
                events.add("$login: ${query("event")} ${query("status")}")
                answer("success", "logged", emptyMap<String, Any>())
            }
            "debuglog" -> {
                val text = request.body.readUtf8()
                logUploads.add(text)
                answer("success", "received ${text.length} characters", emptyMap<String, Any>())
            }
            "getuserdata", "getuserdatablu" -> withSession(query("jwt")) {
                val items = firmware().map { file -> item(file) }
                answer("success", "", mapOf("data" to mapOf("cnt" to items.size, "ducats" to "0", "items" to items)))
            }
            "getupgradefile", "getupgradefileblu" -> withSession(query("jwt")) {
                val id = if (action == "getupgradefileblu") query("fileBIE") else query("fileNON")
                val file = firmware().firstOrNull { it.nameWithoutExtension == id }
                if (file == null) error("Unknown file $id")
                else answer("success", "", mapOf("firmware" to Base64.getEncoder().encodeToString(file.readBytes())))
            }
            else -> error("Unknown action $action")
        }
    }

    private fun firmware(): List<File> =
        firmwareDir.listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()

    /** A list item from a firmware file's name (hdw_opt_soft_version_date) and content. */
    private fun item(file: File): Map<String, Any> {
        val parts = file.nameWithoutExtension.split("_")
        val part = { i: Int -> parts.getOrElse(i) { "" } }
        val text = "${part(0)} ${part(1)} ${part(3)}: ${file.length()} bytes"
        return mapOf(
            "hdw" to part(0), "opt" to part(1), "soft" to part(2), "price" to "0",
            "description" to Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_16)),
            "version" to part(3), "date" to part(4), "this_user_only" to 0,
            "file" to file.nameWithoutExtension, "file_info" to file.name
        )
    }

    private fun withSession(jwt: String, body: (String) -> MockResponse): MockResponse {
        val login = sessions[jwt] ?: return error("Invalid token")
        return body(login)
    }

    private fun error(message: String) = answer("error", message, emptyMap<String, Any>())

    private fun answer(status: String, message: String, response: Map<String, Any>) = MockResponse()
        .setResponseCode(200)
        .setHeader("Content-Type", "application/json")
        .setBody(Gson().toJson(mapOf("status" to status, "message" to message, "response" to response)))

    private fun token(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    companion object {
        fun sha1Hex(text: String): String =
            MessageDigest.getInstance("SHA-1").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
