/*
 * Binds a list of DramaPlayInfo to cover cells. Glide loads each cover and the name fills the text
 * view. setList replaces the whole list and redraws it. One click function, set through
 * setOnItemClick, serves every row, and each bind hands it that row's drama.
 */
package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velretix.drama.max.data.model.DramaPlayInfo
import databinding.ItemDramaCoverBinding

/** A row of drama covers with their names; a tap hands the drama to the click listener. */
class NewReleaseAdapter : RecyclerView.Adapter<NewReleaseAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemDramaCoverBinding) : RecyclerView.ViewHolder(binding.root)

    private val items = mutableListOf<DramaPlayInfo>()
    /**
     * Starts as a no-op, so taps before a listener is set are ignored.
     */
    private var onItemClick: (DramaPlayInfo) -> Unit = {}

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<DramaPlayInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: (DramaPlayInfo) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemDramaCoverBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        Glide.with(holder.binding.ivCover).load(item.cover).into(holder.binding.ivCover)
        holder.binding.tvName.text = item.name
        // The lambda reads onItemClick at tap time, so a listener set after binding still applies.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }
}
