/*
 * Shows drama tags as single-choice labels, each looked up through TagNameHelper from the tag's
 * id. Lists arrive through submitList and are compared by tag id. The adapter keeps one selected
 * index, starting at 0. A tap moves that index to the tapped row, rebinds only the previously and
 * newly selected rows, and then passes the new index and the item to the click listener.
 */
package resigned

import databinding.ItemTagBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velretix.drama.max.data.model.DramaTagItem
import com.velretix.drama.max.helper.TagNameHelper

class TagAdapter : ListAdapter<DramaTagItem, TagAdapter.TagViewHolder>(TagDiffCallback()) {

    private var itemClickListener: (position: Int, item: DramaTagItem) -> Unit = { _, _ -> }
    /**
     * This is a position, not an id, so after a new list is submitted the highlight stays on the
     * same index, whichever tag is now there.
     */
    private var selectedPosition = 0

    fun setItemClickListener(listener: (position: Int, item: DramaTagItem) -> Unit) {
        this.itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(
            ItemTagBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        bindItem(holder, position, getItem(position))
    }

    private fun bindItem(holder: TagViewHolder, position: Int, item: DramaTagItem) {
        holder.binding().apply {
            // The label is looked up in resources by tag id. No other field of the item is shown.
            tagText.text = TagNameHelper.getTagName(tagText.context.resources, item.id)
            // Both the text and its container carry the selected state, so both can be styled for
            // the chosen tag.
            tagText.isSelected = selectedPosition == position
            root.isSelected = selectedPosition == position

            holder.itemView.setOnClickListener {
                // Refresh both the old and the new selection
                val previousPosition = selectedPosition
                // The position is read when the tap happens, not taken from the bind, so it stays
                // correct after rows have shifted.
                selectedPosition = holder.adapterPosition
                notifyItemChanged(previousPosition)
                // If the tapped row was already selected, that one row is notified twice.
                notifyItemChanged(selectedPosition)
                // The listener gets the new index and the item captured when this row was bound.
                itemClickListener.invoke(selectedPosition, item)
            }
        }
    }

    class TagViewHolder(binding: ItemTagBinding) : RecyclerView.ViewHolder(binding.root) {
        private val viewBinding = binding
        fun binding() = viewBinding
    }

    class TagDiffCallback : DiffUtil.ItemCallback<DramaTagItem>() {
        override fun areItemsTheSame(oldItem: DramaTagItem, newItem: DramaTagItem): Boolean {
            // Rows are matched by tag id across submitted lists.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: DramaTagItem, newItem: DramaTagItem): Boolean {
            return oldItem == newItem
        }
    }

}
