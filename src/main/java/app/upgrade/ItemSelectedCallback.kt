package app.upgrade

import com.brinovio.canblu.upgrade.UserDataItem

interface ItemSelectedCallback {
    fun onItemClick(position: Int, item: UserDataItem)
}
