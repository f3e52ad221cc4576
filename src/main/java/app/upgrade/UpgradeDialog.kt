package app.upgrade

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.brinovio.canblu.upgrade.UserDataItem

/**
 * context must not be null. A null value throws NullPointerException at !! before the dialog is
 * built.
 */
class UpgradeDialog (context: Context?)
    : Dialog(context!!)
{
    //region Structs

    class FirmwareSelector(val context: Context)
        : ItemSelectedCallback {

        /**
         * Only onItemClick changes the selection. Until then selectedIndex is 0 and selectedItem
         * is null.
         */
        var selectedIndex = 0
            private set
        var selectedItem: UserDataItem? = null
            private set
        var title: String? = null
        var message: String? = null
        var negativeText: String? = null
        var cancelable = true
        var listener: OnFirmwareSelectedListener? = null
        var clickListener: DialogInterface.OnClickListener? = null

        override fun onItemClick(index: Int, item: UserDataItem) {
            this.selectedIndex = index
            this.selectedItem = item
        }
    }

    //endregion

    //region Inner

    interface OnFirmwareSelectedListener {
        fun onFirmwareSelected(index: Int, item: UserDataItem)
    }

    //endregion

    //region Members

    private var presenter: UpgradeListAdapter? = null
    private var firmwares = emptyList<UserDataItem>()

    //endregion

}
