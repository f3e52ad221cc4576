/*
 * Guards the menu's app on/off switch. A toggle by the user is undone on screen and a confirm
 * dialog opens. OK hands the page and the switch to EnableAppClickListener or
 * DisableAppClickListener. The page's ignoreNextSwitchChange flag tells this listener which calls
 * come from those listeners.
 */
package app.core.main.ui.pages.menu

import android.app.AlertDialog
import app.menu.click.DialogCloseClickListener
import app.menu.click.DisableAppClickListener
import app.menu.click.EnableAppClickListener
import com.brinovio.canblu.view.components.list_items.SwitchListItemView
import com.brinovio.canblu.view.pages.menu.MenuPage
import com.ets.qsafe.id.can.R

/**
 * The menu's app on/off switch: a toggle by the user asks for confirmation before the app is
 * enabled or disabled.
 */
class ConnectableCheckedListener(
    private val page: MenuPage,
    private val view: SwitchListItemView
) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        // The confirm listeners set ignoreNextSwitchChange and then move the switch themselves; that change
        // only refreshes the subtitle.
        if (page.ignoreNextSwitchChange) {
            page.ignoreNextSwitchChange = false
            MenuPage.updateBootSubtitle(view)
            return
        }
        // The switch stays as it was until the change is confirmed, so Cancel needs no action.
        view.setInitialState(isChecked = !isChecked)
        // After the revert, this listener is set on the switch again, so the next toggle by the
        // user comes back here.
        view.setOnCheckedAction(this)
        AlertDialog.Builder(page.context, R.style.CustomAlertDialog)
            .setMessage(if (isChecked) R.string.page_menu_boot_on else R.string.page_menu_boot_off)
            .setPositiveButton(
                R.string.common_ok,
                if (isChecked) EnableAppClickListener(page, view) else DisableAppClickListener(page, view)
            )
            .setNegativeButton(R.string.common_cancel, DialogCloseClickListener.INSTANCE)
            .show()
    }
}
