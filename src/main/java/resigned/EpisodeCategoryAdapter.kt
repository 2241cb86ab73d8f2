/*
 * Lists episode ranges as "from-end" labels and colours one of them as selected. The adapter keeps
 * its own copy of the data, which setData replaces wholesale. It also keeps a selected index that
 * starts at 0 and changes only through selectPosition. A tap only reports the row's position, so
 * the caller must call selectPosition to move the highlight. Both setData and selectPosition
 * redraw every row.
 */
package resigned

import databinding.ItemEpisodeCategoryBinding
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velretix.drama.max.data.model.EpisodeCategoryItem

class EpisodeCategoryAdapter : RecyclerView.Adapter<EpisodeCategoryAdapter.CategoryViewHolder>() {

    private val items = mutableListOf<EpisodeCategoryItem>()
    private var categoryClickListener: (position: Int) -> Unit = { _ -> }
    /**
     * This is an index into items and is not checked against the list size. A value outside the
     * list highlights no row.
     */
    private var selectedPosition = 0

    fun setCategoryClickListener(listener: (position: Int) -> Unit) {
        this.categoryClickListener = listener
    }

    fun setData(data: List<EpisodeCategoryItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            ItemEpisodeCategoryBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = items[position]
        holder.binding().apply {
            rangeText.text = "${item.from}-${item.end}"
            // The selected range uses an opaque accent colour, and the other ranges use
            // semi-transparent white.
            val color = if (position == selectedPosition) "#F50A58" else "#80ffffff"
            rangeText.setTextColor(Color.parseColor(color))
        }
        holder.itemView.setOnClickListener {
            // The position is captured at bind time, and the highlight is not changed here.
            categoryClickListener.invoke(position)
        }
    }

    fun selectPosition(pos: Int) {
        selectedPosition = pos
        // Redrawing every row updates both the row that loses the highlight and the row that gains
        // it.
        notifyDataSetChanged()
    }

    class CategoryViewHolder(binding: ItemEpisodeCategoryBinding) : RecyclerView.ViewHolder(binding.root) {
        private val viewBinding = binding
        fun binding() = viewBinding
    }

}
