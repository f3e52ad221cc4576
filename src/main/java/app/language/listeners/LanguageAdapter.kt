/*
 * Shows Language items in a RecyclerView, one inflated item_language row per entry, each with an
 * icon, a title, a radio image and a separator. A row counts as selected when its code equals the
 * stored app language, or the device's default language when nothing is stored. The selected row
 * gets the "on" radio image and the selected text colour. Each row's click is handed to a
 * LanguageSelectListener built from that row's item, its selected flag and this adapter.
 */
package app.language.listeners

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.pages.language.Language
import java.util.Locale

class LanguageAdapter constructor(
    val data: List<Language>,
    context: Context,
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    var listener: LanguageCallback? = null
    /**
     * Both colours are resolved once, from the constructor's context, rather than on every bind.
     */
    var selectedColor: Int = ContextCompat.getColor(context, R.color.item_container_text_selected)
    var normalColor: Int = ContextCompat.getColor(context, R.color.item_container_text)

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = data[position]
        // The separator is hidden only on the final row. With 3 items, position 2 is last, so rows
        // 0 and 1 show it.
        val isLast = position == data.size - 1
        val view = holder.itemView
        view.findViewById<ImageView>(R.id.itemLanguageIcon).setImageResource(item.languageIcon)
        view.findViewById<TextView>(R.id.itemLanguageTitle).setText(item.languageValue)
        view.findViewById<View>(R.id.itemLanguageSeparator).visibility = if (isLast) View.GONE else View.VISIBLE

        // This is read on every bind, so a changed preference appears once the rows are rebound.
        // For example, with no stored value on a device whose language is "en", only the "en" row
        // is marked selected.
        val appLanguage = App.prefs?.appLanguage ?: Locale.getDefault().language
        val selected = appLanguage == item.languageCode
        view.setOnClickListener(LanguageSelectListener(selected, this, item))

        view.findViewById<ImageView>(R.id.itemLanguageSelect).setImageResource(
            if (selected) R.drawable.ic_sweet_radio_button_on else R.drawable.ic_sweet_radio_button
        )
        view.findViewById<TextView>(R.id.itemLanguageTitle).run {
            setTextColor(if (selected) selectedColor else normalColor)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        )
    }

    inner class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
