/*
 * Receives results and per-step failures of UpgradeClient's login, list and download steps, plus
 * item changes from ItemClickHandler.
 */
package app.upgrade

import com.brinovio.canblu.view.pages.service.UserDataItem

interface UpgradeListener2 {
    fun onAuthenticated()
    fun onUserDataLoaded(items: List<UserDataItem>)
    fun onItemChanged(item: UserDataItem?)
    fun onFileSaved(fileName: String)
    fun onUpgradeListError(error: UpgradeError)
    fun onLoginError(error: UpgradeError)
    fun onUserDataError(error: UpgradeError)
}
