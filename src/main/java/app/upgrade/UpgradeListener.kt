/*
 * Receives the results of login, user-data loading and firmware download from UpgradeConnection;
 * the error arguments are nullable.
 */
package app.upgrade

import com.brinovio.canblu.view.pages.service.UserDataItem

interface UpgradeListener {

    fun onLogInError(error: UpgradeError?)
    fun onFirmwareError(error: UpgradeError?)
    fun onFirmwareDownloadStart(item: UserDataItem?)
    fun onLogInSuccess()
    fun onUserDataError(error: UpgradeError?)
    fun onFirmwareDownloaded(file: String)
    fun onUserDataLoaded(firmwares: List<UserDataItem>)
}
