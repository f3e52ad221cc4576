/*
 * Builds a list row by inflating R.layout.view_list_item into this ConstraintLayout, fills title,
 * subtitle, icons and separator from XML attributes at construction, and offers setters to change
 * them later. Every setter looks its child view up by id on each call, so no view references are
 * kept between calls. The three extra subtitle lines collapse when given null or empty text, and
 * the action and big icons collapse when given resource 0. The subtitle-visibility setter acts on
 * all four subtitle lines at once, so the order of calls decides which of them end up shown.
 */
package com.brinovio.canblu.view.components.list_items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.attrs.AttrIds
import app.ui.listitem.listeners.RunActionClickListener
import com.ets.qsafe.id.can.R

class InfoListItemView(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    init {
        // Inflation must come first, because every setter called below looks up its child view by
        // id inside the inflated layout.
        inflate(context, R.layout.view_list_item, this)

        // Indices are positions within AttrIds.attrGroupA, so reordering that array changes
        // which attribute each index below reads.
        val typedArray = context.obtainStyledAttributes(attributeSet, AttrIds.attrGroupA)
        // Attributes missing from the XML fall back to the defaults given here: no title or
        // subtitle text, subtitles shown, no icons (resource 0) and the separator shown.
        try {
            // Configure item's title
            setTitle(typedArray.getString(5))
            // Configure item's subtitle
            setSubtitle(typedArray.getString(4))
            // Configure item's subtitle visibility
            setSubtitleVisibility(
                typedArray.getBoolean(
                    2,
                    false
                )
            )
            // Configure item's initial icon
            setItemIcon(typedArray.getResourceId(3, ZERO))
            // Configure item's action icon
            setActionItemIcon(
                typedArray.getResourceId(
                    0,
                    ZERO
                )
            )
            // Configure item's separator visibility
            setSeparatorVisibility(
                typedArray.getBoolean(
                    6,
                    true
                )
            )
            // Configure item's big icon
            setBigIcon(typedArray.getResourceId(1, ZERO))
        } catch (e: Exception) {
            // Any failure while reading is rethrown as a plain Exception that keeps only the
            // message, and the finally block still runs first.
            throw Exception(e.message)
        } finally {
            // A TypedArray must be recycled once and not read afterwards, so recycling runs on
            // both the success and the failure path.
            typedArray.recycle()
        }
    }

    fun setTitle(value: String?){
        findViewById<TextView>(R.id.viewListItemTitle).text  = value
    }

    fun setSubtitle(value: String?){
        findViewById<TextView>(R.id.viewListItemSubtitle).text = value
    }

    /**
     * Null or empty text collapses the line with GONE so it takes no layout space, and any other
     * text makes it visible again.
     */
    fun setSubtitle1(value: String?){
        findViewById<TextView>(R.id.viewListItemSubtitle1).text  = value
        if(value.isNullOrEmpty()){
            findViewById<TextView>(R.id.viewListItemSubtitle1).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.viewListItemSubtitle1).visibility = View.VISIBLE
        }
    }

    /**
     * Takes a color resource id, not a color int, and ContextCompat.getColor resolves it against
     * this view's context.
     */
    fun setSubtitle1Color(value: Int){
        findViewById<TextView>(R.id.viewListItemSubtitle1).setTextColor(ContextCompat.getColor(context, value))
    }

    /**
     * Same show-or-collapse rule as setSubtitle1, applied to the second extra line.
     */
    fun setSubtitle2(value: String?){
        findViewById<TextView>(R.id.viewListItemSubtitle2).text  = value
        if(value.isNullOrEmpty()){
            findViewById<TextView>(R.id.viewListItemSubtitle2).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.viewListItemSubtitle2).visibility = View.VISIBLE
        }
    }

    /**
     * Same show-or-collapse rule as setSubtitle1, applied to the third extra line.
     */
    fun setSubtitle3(value: String?){
        findViewById<TextView>(R.id.viewListItemSubtitle3).text  = value
        if(value.isNullOrEmpty()){
            findViewById<TextView>(R.id.viewListItemSubtitle3).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.viewListItemSubtitle3).visibility = View.VISIBLE
        }
    }

    fun setSubtitle2Color(value: Int){
        findViewById<TextView>(R.id.viewListItemSubtitle2).setTextColor(ContextCompat.getColor(context, value))
    }

    fun setSubtitle3Color(value: Int){
        findViewById<TextView>(R.id.viewListItemSubtitle3).setTextColor(ContextCompat.getColor(context, value))
    }

    /**
     * True hides all four subtitle lines and false shows all four, even ones with empty text.
     * Example: init passes the default false, so empty extra lines stay visible until
     * setSubtitle1, 2 or 3 collapses them, and calling this again afterwards re-shows them.
     */
    fun setSubtitleVisibility(value: Boolean){
        findViewById<TextView>(R.id.viewListItemSubtitle).visibility = if(value) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.viewListItemSubtitle1).visibility = if(value) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.viewListItemSubtitle2).visibility = if(value) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.viewListItemSubtitle3).visibility = if (value) View.GONE else View.VISIBLE
    }

    /**
     * Null leaves the current image untouched, but init always passes a number, 0 when the
     * attribute is absent.
     */
    fun setItemIcon(res: Int?){
        findViewById<ImageView>(R.id.viewListItemIcon).let {
            res?.let { resDrawable ->
                it.setImageResource(resDrawable)
            }
        }
    }

    /**
     * Resource 0 means no icon and hides the view with GONE, which matches the default that init
     * passes to getResourceId.
     */
    fun setActionItemIcon(res: Int){
        if(res != ZERO){
            findViewById<ImageView>(R.id.viewListItemActionIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.viewListItemActionIcon).setImageResource(res)
        } else {
            findViewById<ImageView>(R.id.viewListItemActionIcon).visibility = View.GONE
        }
    }

    /**
     * Same rule as setActionItemIcon, applied to the larger icon view.
     */
    fun setBigIcon(res: Int){
        if(res != ZERO){
            findViewById<ImageView>(R.id.viewListItemBigIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.viewListItemBigIcon).setImageResource(res)
        } else {
            findViewById<ImageView>(R.id.viewListItemBigIcon).visibility = View.GONE
        }
    }

    /**
     * The listener goes on the action icon only, not on the whole row, and it is attached whether
     * or not the icon is visible.
     */
    fun setActionItem(runnable: (() -> Unit)?){
        findViewById<ImageView>(R.id.viewListItemActionIcon).setOnClickListener(RunActionClickListener(runnable))
    }

    fun setSeparatorVisibility(value: Boolean) {
        // False uses INVISIBLE rather than GONE, so the separator keeps its space and the row
        // height does not change.
        findViewById<View>(R.id.viewListItemSeparator).visibility = if(value) View.VISIBLE else View.INVISIBLE
    }

    companion object{
        /**
         * Stands for the absent resource id, which is the default getResourceId returns in init,
         * because Android never assigns 0 to a resource.
         */
        const val ZERO = 0
    }
}
