package app.page.service

/**
 * Data Model combining information on the contents and timestamp of a
 * [UpgradeHandler.Listener.onError] message from the server
 *
 * @property message The [String] message retrieved from the server
 * @property stamp The [Long] millisecond timestamp of this [LoginError] is generated
 */
class LoginError(
    code: Int,
    var message: String?
) {
    /**
     * Millisecond value of the timestamp of this [LoginError]'s creation
     */
    val stamp = System.currentTimeMillis()
}
