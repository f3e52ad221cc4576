/*
 * Receives the position and item of a tapped upgrade list row.
 */
package app.upgrade

import com.brinovio.canblu.view.pages.service.UserDataItem

interface ItemSelectedCallback {
    fun onItemClick(position: Int, item: UserDataItem)
}
