/*
 * Shows firmware items as list rows and highlights the one at selectedPosition. getCount and
 * getView read the mutable items list directly, so assigning a new list and calling
 * notifyDataSetChanged redraws it. A tap moves the highlight and passes the row to
 * itemSelectedCallback.
 */
package app.upgrade

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.pages.service.UserDataItem

class UpgradeListAdapter(private val context: Context?, var items: List<UserDataItem>):
    ArrayAdapter<UserDataItem?>(context!!, -1, items) {
    var itemSelectedCallback: ItemSelectedCallback? = null
    var selectedPosition = 0
    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertViewp: View?, parent: ViewGroup): View {
        var convertView = convertViewp
        val holder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row_upgrade, parent, false)
            holder = ViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val item = items[position]
        if (item != null) {
            // For example, A, B, C, 2, D shows as "A_B_C ver.2 D".
            holder.fileInfoText.text = java.lang.String.format("%s_%s_%s ver.%s %s", item.hdw, item.opt, item.soft, item.version, item.date)
        }
        if (position == selectedPosition) {
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_selector_bg))
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT)
        }
        // The listener is rebuilt on every bind, so a recycled row reports its current position.
        convertView.setOnClickListener(ItemClickListener(position, item))
        return convertView
    }

    internal inner class ItemClickListener(private val position: Int, private val item: UserDataItem) :
        View.OnClickListener {
        override fun onClick(v: View) {
            selectedPosition = position
            // itemSelectedCallback must be set before any tap. The redraw that follows moves the
            // highlight.
            itemSelectedCallback!!.onItemClick(position, item)
            this@UpgradeListAdapter.notifyDataSetChanged()
        }

    }

    private inner class ViewHolder(view: View) {
        var fileInfoText: TextView
        var dateText: TextView

        init {
            fileInfoText = view.findViewById(R.id.tvFileInfo)
            dateText = view.findViewById(R.id.tvDate)
        }
    }

}
