/*
 * Keeps a list of LanguageBean entries with one selected index, shown through the row text's
 * selected state. setLanguages replaces the list and the selection together. A tap moves the
 * selection, redraws only the old and new rows, then reports the new language to the listener.
 */
package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velretix.drama.max.data.model.LanguageBean
import databinding.ItemLanguageBinding

/** The guide's languages, one of them picked; a tap picks another and tells the listener. */
class LanguageAdapter : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private val languages = mutableListOf<LanguageBean>()
    /**
     * This is an index into languages. -1, or any index past the list's end, leaves every row
     * unselected.
     */
    private var selectedIndex = -1
    private var onLanguageSelected: ((LanguageBean) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setLanguages(list: List<LanguageBean>, selectedIndex: Int) {
        languages.clear()
        languages.addAll(list)
        this.selectedIndex = selectedIndex
        notifyDataSetChanged()
    }

    fun setOnLanguageSelected(listener: (LanguageBean) -> Unit) {
        onLanguageSelected = listener
    }

    /** The picked language's code, or "" when none is picked. */
    fun getSelectedLanguage(): String = languages.getOrNull(selectedIndex)?.language ?: ""

    override fun getItemCount(): Int = languages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LanguageViewHolder(ItemLanguageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = languages[position]
        holder.binding.languageText.text = item.title
        holder.binding.languageText.isSelected = position == selectedIndex
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, so it stays right
            // after rows move. A NO_POSITION row and a tap on the already-picked row both change
            // nothing.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION || index == selectedIndex) return@setOnClickListener
            val old = selectedIndex
            selectedIndex = index
            // With no earlier pick, old is -1 and there is no row to unmark.
            if (old >= 0) notifyItemChanged(old)
            notifyItemChanged(index)
            onLanguageSelected?.invoke(languages[index])
        }
    }

    class LanguageViewHolder(val binding: ItemLanguageBinding) : RecyclerView.ViewHolder(binding.root)
}
