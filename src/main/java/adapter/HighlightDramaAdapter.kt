/*
 * Shows drama rows whose name, tag and description are highlighted in one color for the stored
 * keywords. updateKeywords stores the words. Each bind writes the plain text first, then swaps in
 * HighlightHelper's output when keywords are present. Rows are diffed by id, and taps go to the
 * listener set through setOnItemClickListener.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import databinding.HighlightItemBinding
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.helper.HighlightHelper

import solvivan.onSingleClick

class HighlightDramaAdapter :
    ListAdapter<DramaPlayInfo, HighlightDramaAdapter.ViewHolder>(DiffCallback()) {

    private var listener: (DramaPlayInfo) -> Unit = { defaultItemClick(it) }
    /**
     * updateKeywords replaces this list without notifying the adapter, so visible rows keep their
     * old highlighting until they are bound again.
     */
    private val keywords = arrayListOf<String>()
    private fun onItemClick(data: DramaPlayInfo, view: View) {
        listener(data)
    }

    private fun defaultItemClick(data: DramaPlayInfo) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = HighlightItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val binding = holder.binding

        val rawName = item.name
        val rawTag = item.randomDramaTag
        val rawDesc = item.desc

        val highlightColor = "#FFFA5F22"

        // 先显示原文
        binding.tvName.text = rawName
        binding.tvDesc.text = rawDesc
        binding.tvDramaTag.text = rawTag
        // Visibility is decided from the raw tag, so highlighting never changes whether the tag
        // shows.
        binding.tvDramaTag.visibility = if (rawTag.isEmpty()) View.GONE else View.VISIBLE

        // 尝试高亮
        if (keywords.isNotEmpty()) {
            // All three highlighted texts are computed before any is assigned. If HighlightHelper
            // throws on any of them, the row keeps all three plain texts rather than a mix.
            runCatching {
                val highlightedName = HighlightHelper.highlight(rawName, keywords, highlightColor)
                val highlightedTag = HighlightHelper.highlight(rawTag, keywords, highlightColor)
                val highlightedDesc = HighlightHelper.highlight(rawDesc, keywords, highlightColor)

                binding.tvName.text = highlightedName
                binding.tvDesc.text = highlightedDesc
                binding.tvDramaTag.text = highlightedTag
            }
        }


        Glide.with(binding.ivCover).load(item.cover).into(binding.ivCover)
        // A non-numeric id reaches getTopValue as 0.
        binding.tvId.text = ConfigManager.getTopValue(item.id.toLongOrNull() ?: 0)

        holder.itemView.onSingleClick { onItemClick(item, it) }
    }


    /**
     * onItemClick reads this field when the tap happens, so a listener set after rows were bound
     * still applies to them.
     */
    fun setOnItemClickListener(listener: (DramaPlayInfo) -> Unit) {
        this.listener = listener
    }

    fun updateKeywords(keyword: List<String>) {
        keywords.clear()
        keywords.addAll(keyword)
    }

    class ViewHolder(val binding: HighlightItemBinding) : RecyclerView.ViewHolder(binding.root)

    class DiffCallback : DiffUtil.ItemCallback<DramaPlayInfo>() {
        override fun areItemsTheSame(oldItem: DramaPlayInfo, newItem: DramaPlayInfo): Boolean {
            // Rows are matched by id, and equals decides whether a matched row is rebound.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: DramaPlayInfo, newItem: DramaPlayInfo): Boolean {
            return oldItem == newItem
        }
    }
}
