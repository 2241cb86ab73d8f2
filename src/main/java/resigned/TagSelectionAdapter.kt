/*
 * Shows a list of tags with icons that can each be toggled on or off, then reports the chosen tags
 * or their category ids. The selection is a set of row positions, kept apart from the items. A tap
 * toggles the row's position in the set and asks for a payload rebind. That rebind goes through
 * the three-argument onBindViewHolder, which runs the full bind via super and then sets the
 * selected states again.
 */
package resigned

import databinding.ItemTagSelectionBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velretix.drama.max.data.model.DramaTagItem
import solvivan.isFastDoubleClick

class TagSelectionAdapter : RecyclerView.Adapter<TagSelectionAdapter.TagSelectionViewHolder>() {

    private val items = mutableListOf<DramaTagItem>()
    /**
     * Holds row indices, so setItems neither clears nor remaps it. Being a set, it holds each
     * index at most once.
     */
    private val selectedPositions = hashSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagSelectionViewHolder {
        return TagSelectionViewHolder(ItemTagSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    // The first load is reported as an insert, later loads replace the whole list
    fun setItems(data: List<DramaTagItem>) {
        if (items.isEmpty()) {
            items.addAll(data)
            // When the adapter is empty, only the new range is announced. For example, 8 tags are
            // reported as inserted at rows 0 to 7.
            notifyItemRangeInserted(0, data.size)
        } else {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TagSelectionViewHolder, position: Int) {
        val item = items[position]
        val isSelected = selectedPositions.contains(position)
        holder.binding().apply {
            root.isSelected = isSelected
            Glide.with(iconImage).load(item.icon).into(iconImage)
            tagText.text = item.localTag.ifEmpty {
                item.tag
            }
            tagText.isSelected = isSelected
            selectIndicator.isSelected = isSelected
        }
        holder.itemView.setOnClickListener { view ->
            if (view.isFastDoubleClick()) return@setOnClickListener
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position)
            } else {
                selectedPositions.add(position)
            }
            // The non-null payload sends this rebind through the payload overload below.
            notifyItemChanged(position, "")
        }
    }

    override fun onBindViewHolder(holder: TagSelectionViewHolder, position: Int, payloads: MutableList<Any>) {
        // super forwards to the two-argument bind, so the icon, text and click listener are all
        // set up again before the states below are applied.
        super.onBindViewHolder(holder, position, payloads)
        val isSelected = selectedPositions.contains(position)
        holder.binding().apply {
            root.isSelected = isSelected
            tagText.isSelected = isSelected
            selectIndicator.isSelected = isSelected
        }
    }

    /**
     * The order follows the HashSet's iteration, not row order. Positions past the end of the
     * current list are skipped.
     */
    fun getSelectedItems() = mutableListOf<DramaTagItem>().apply {
        selectedPositions.forEach { position ->
            items.getOrNull(position)?.let {
                add(it)
            }
        }
    }

    fun getSelectedCategoryIds() = mutableListOf<String>().apply {
        selectedPositions.forEach { position ->
            items.getOrNull(position)?.let {
                // Each tag gives its categoryId, or its own id when categoryId is empty. For
                // example, a tag with id "12" and no categoryId gives "12".
                this.add(it.categoryId.ifEmpty {
                    it.id
                })
            }
        }
    }

    class TagSelectionViewHolder(binding: ItemTagSelectionBinding): RecyclerView.ViewHolder(binding.root) {
        private val viewBinding = binding
        fun binding() = viewBinding
    }

}
