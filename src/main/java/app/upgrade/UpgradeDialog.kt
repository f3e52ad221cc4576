/*
 * Defines a dialog that lists firmware items, with a FirmwareSelector that configures it and
 * builds it. create inflates the layout without a title bar, fills in the title and message,
 * attaches an UpgradeListAdapter over the dialog's firmware list and wires both buttons, passing
 * the selector and the dialog to each button listener. The selector registers as the adapter's
 * item callback, so a row click records the index and item, which stay readable through
 * selectedIndex and selectedItem. title, message, negativeText and cancelable are read once in
 * create, so they must be set before it.
 */
package app.upgrade

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Window
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.brinovio.canblu.view.pages.service.UserDataItem
import com.ets.qsafe.id.can.R

/**
 * Throws NullPointerException when context is null.
 */
class UpgradeDialog (context: Context?)
    : Dialog(context!!)
{
    //region Structs

    class FirmwareSelector(val context: Context)
        : ItemSelectedCallback {

        /**
         * Until a row is clicked, the index is 0 and the item is null.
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

        /**
         * Builds the dialog's window: title, message, the firmware list (filled later through
         * presenter) and the two buttons.
         */
        fun create(): UpgradeDialog {
            val dialog = UpgradeDialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_upgrade)
            dialog.findViewById<TextView>(R.id.upgradeDialogTitle).text = title
            dialog.findViewById<TextView>(R.id.upgradeDialogMessage).text = message
            // presenter is lateinit and is set only here; reading it on a dialog not built by
            // create throws. The adapter gets the dialog's firmwares, an empty list at this point.
            dialog.presenter = UpgradeListAdapter(context, dialog.firmwares)
            dialog.presenter.itemSelectedCallback = this
            dialog.findViewById<ListView>(R.id.upgradeDialogList).adapter = dialog.presenter
            dialog.findViewById<Button>(R.id.upgradeDialogPositive).setOnClickListener(PositiveButtonListener(this, dialog))
            val negativeButton = dialog.findViewById<Button>(R.id.upgradeDialogNegative)
            negativeButton.text = negativeText
            negativeButton.setOnClickListener(NegativeButtonListener(this, dialog))
            dialog.setCancelable(cancelable)
            return dialog
        }
    }

    //endregion

    //region Inner

    interface OnFirmwareSelectedListener {
        fun onSelect(index: Int, item: UserDataItem?)
    }

    //endregion

    //region Members

    lateinit var presenter: UpgradeListAdapter
    private var firmwares = emptyList<UserDataItem>()

    //endregion

}
