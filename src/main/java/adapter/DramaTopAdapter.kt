/*
 * Shows a ranked drama list in which the first three rows get their own badge images and every row
 * displays its 1-based position as its rank. Rows are diffed by id, and every row is rebound after
 * a new list lands, so ranks always follow positions. Taps go to the listener set through
 * setOnItemClickListener, which does nothing until one is set.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import databinding.DramaTopItemBinding
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlayInfo

import solvivan.onSingleClick

class DramaTopAdapter : ListAdapter<DramaPlayInfo, DramaTopAdapter.ViewHolder>(DiffCallback()) {

    // 定义点击事件的回调函数
    private var listener: (DramaPlayInfo) -> Unit = { defaultItemClick(it) }

    /**
     * Reads the listener field when the tap happens, so a listener set after rows were bound still
     * receives their taps.
     */
    private fun onItemClick(data: DramaPlayInfo, view: View) {
        listener(data)
    }

    private fun defaultItemClick(data: DramaPlayInfo) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DramaTopItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val binding = holder.binding
        Glide.with(binding.ivCover).load(item.cover).into(binding.ivCover)
        binding.tvName.text = item.name
        binding.tvDesc.text = item.desc
        // An id that does not parse as a Long, such as "abc", is passed as 0.
        binding.tvId.text = ConfigManager.getTopValue(item.id.toLongOrNull() ?: 0)
        val randomDramaTag = item.randomDramaTag
        binding.tvDramaTag.text = randomDramaTag
        // GONE removes the empty tag from the layout rather than leaving a blank gap.
        binding.tvDramaTag.visibility = if (randomDramaTag.isNotEmpty()) View.VISIBLE else View.GONE

        // The badge depends only on the adapter position, not on the item. Positions 0 to 2 each
        // get their own image, and position 3 onward all share drama_top_other.
        when (position) {
            0 -> {
                binding.ivRank.setBackgroundResource(R.mipmap.drama_top_1)
            }
            1 -> {
                binding.ivRank.setBackgroundResource(R.mipmap.drama_top_2)
            }
            2 -> {
                binding.ivRank.setBackgroundResource(R.mipmap.drama_top_3)
            }
            else -> {
                binding.ivRank.setBackgroundResource(R.mipmap.drama_top_other)
            }
        }

        val rank = binding.tvRank
        rank.switchLanguage("en")
        // Position 0 shows "1" and position 9 shows "10".
        rank.text = "${position + 1}"

        // 设置点击事件
        holder.itemView.onSingleClick { onItemClick(item, it) }
    }

    /**
     * A row that only moved keeps its contents, so DiffUtil leaves it bound with its old rank and
     * badge. Every row is rebound once a new list is in place.
     */
    override fun onCurrentListChanged(previousList: MutableList<DramaPlayInfo>, currentList: MutableList<DramaPlayInfo>) {
        // For an empty list the range has length 0, so no row is rebound.
        notifyItemRangeChanged(0, currentList.size)
    }

    fun setOnItemClickListener(listener: (DramaPlayInfo) -> Unit) {
        this.listener = listener
    }

    class ViewHolder(val binding: DramaTopItemBinding) : RecyclerView.ViewHolder(binding.root)

    class DiffCallback : DiffUtil.ItemCallback<DramaPlayInfo>() {
        override fun areItemsTheSame(oldItem: DramaPlayInfo, newItem: DramaPlayInfo): Boolean {
            // Rows are matched by id, so an item whose id is unchanged is treated as the same row
            // even if it moved.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: DramaPlayInfo, newItem: DramaPlayInfo): Boolean {
            return oldItem == newItem
        }
    }
}
