/*
 * Builds a list row with a title, subtitle, icon, separator and a SwitchCompat, inflated from
 * R.layout.view_list_switch_item and set up from XML attributes at construction. Setters look
 * their child views up by id on each call. The caller manages the switch's listener:
 * setInitialState removes it, so setOnCheckedAction must be called after it for later toggles to
 * be reported.
 */
package com.brinovio.canblu.view.components.list_items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.attrs.AttrIds
import app.ui.listitem.listeners.CheckedActionListener
import com.ets.qsafe.id.can.R

class SwitchListItemView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    init {
        // Must run before the setters below, which look their views up inside this layout.
        inflate(context, R.layout.view_list_switch_item, this)

        // Indices are positions within AttrIds.attrGroupB and must follow its order.
        val typedArray = context.obtainStyledAttributes(attributeSet, AttrIds.attrGroupB)
        try {
            // Configure item's title
            setTitle(typedArray.getString(4))
            // Configure item's subtitle
            setSubtitle(typedArray.getString(3))
            // Configure item's subtitle visibility
            setSubtitleVisibility(typedArray.getBoolean(0, false))
            // Configure item's initial icon
            setItemIcon(typedArray.getResourceId(2, ZERO))
            // Configure item's separator visibility
            setSeparatorVisibility(typedArray.getBoolean(1, true))
        } catch (e: Exception) {
            // Rethrown with only the message kept, and recycle in finally still runs before it
            // propagates.
            throw Exception(e.message)
        } finally {
            typedArray.recycle()
        }
    }

    fun setTitle(value: String?) {
        findViewById<TextView>(R.id.viewListSwitchItemTitle).text = value
    }

    fun setSubtitle(value: String?) {
        findViewById<TextView>(R.id.viewListSwitchItemSubtitle).text = value
    }

    fun setSubtitleVisibility(value: Boolean) {
        // Inverted flag: true hides the subtitle and false shows it, so the attribute default of
        // false leaves it shown.
        findViewById<TextView>(R.id.viewListSwitchItemSubtitle).visibility = if (value) View.GONE else View.VISIBLE
    }

    /**
     * Null leaves the current image unchanged, while init passes 0 when the attribute is absent.
     */
    fun setItemIcon(res: Int?) {
        findViewById<ImageView>(R.id.viewListSwitchItemIcon).let {
            res?.let { resDrawable ->
                it.setImageResource(resDrawable)
            }
        }
    }

    fun setSeparatorVisibility(value: Boolean) {
        // INVISIBLE keeps the separator's space, so hiding it does not change the row height.
        findViewById<View>(R.id.viewListSwitchItemSeparator).visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    fun setVisible(value: Boolean) {
        // Affects only the switch, and INVISIBLE keeps its space so the title and icon do not
        // shift.
        findViewById<SwitchCompat>(R.id.viewListSwitchItemAction).visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    fun setInitialState(isChecked: Boolean) {
        // The listener is removed first so this programmatic change is not reported as a user
        // toggle, and it stays removed until setOnCheckedAction is called again.
        findViewById<SwitchCompat>(R.id.viewListSwitchItemAction).setOnCheckedChangeListener(null)
        findViewById<SwitchCompat>(R.id.viewListSwitchItemAction).isChecked = isChecked
    }

    fun setState(isChecked: Boolean) {
        // The current listener stays attached, so a state change made here reaches it just as a
        // user toggle would.
        findViewById<SwitchCompat>(R.id.viewListSwitchItemAction).isChecked = isChecked
    }

    fun setOnCheckedAction(runnable: (isChecked: Boolean) -> Unit) {
        // Replaces any earlier listener, wrapping runnable in a new CheckedActionListener on every
        // call.
        findViewById<SwitchCompat>(R.id.viewListSwitchItemAction).setOnCheckedChangeListener(CheckedActionListener(runnable))
    }

    companion object {
        const val ZERO = 0
    }

}
