/*
 * Keeps the search-history chips in a local list and passes the tapped entry to a listener.
 * setList loads the list, addItem moves or inserts a search at the front, and removeItem drops one
 * chip with an animation.
 */
package resigned

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemSearchHistoryBinding
import hyposecretion.SearchHistory

/** The search history as chips, newest first. */
class SearchHistoryAdapter : RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>() {

    private val items = mutableListOf<SearchHistory>()
    private var listener: (SearchHistory) -> Unit = {}

    fun setOnItemClickListener(listener: (SearchHistory) -> Unit) {
        this.listener = listener
    }

    fun setList(list: List<SearchHistory>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /** Puts the search first, in place of a chip with the same keyword. */
    fun addItem(item: SearchHistory) {
        // Matching is by exact keyword, so case differs, different chip. For example, with [a, b,
        // c], adding b gives [b, a, c] with no duplicate.
        items.removeAll { it.keyword == item.keyword }
        items.add(0, item)
        // Every row is rebound because a removal and an insertion at the front can move all
        // positions.
        notifyDataSetChanged()
    }

    fun removeItem(item: SearchHistory) {
        // indexOf uses equals and finds only the first match. An item that is not present leaves
        // the list and the view unchanged.
        val index = items.indexOf(item)
        if (index >= 0) {
            items.removeAt(index)
            // Only this row is reported, so RecyclerView can animate the removal and shift the
            // rows below it up by one.
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSearchHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvKeyword.text = item.keyword
        holder.binding.root.setOnClickListener { listener(item) }
    }

    class ViewHolder(val binding: ItemSearchHistoryBinding) : RecyclerView.ViewHolder(binding.root)
}
