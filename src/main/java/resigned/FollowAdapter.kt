/*
 * Shows the followed dramas as rows with a cover, a title and a description, and passes the tapped
 * drama to a listener. As a ListAdapter it takes whole lists through submitList, and DiffCallback
 * works out which rows to insert, move, remove or rebind, so only changed rows are redrawn.
 */
package resigned

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import databinding.ItemFollowBinding
import hyposecretion.DramaItem

/** The followed dramas: cover, title and description; a tap hands the drama to the listener. */
class FollowAdapter : ListAdapter<DramaItem, FollowAdapter.ViewHolder>(DiffCallback()) {

    /**
     * A no-op until a listener is set. Rows read this field when they are tapped, not when they
     * are bound, so a listener set later still reaches rows already on screen.
     */
    private var onItemClick: (DramaItem) -> Unit = {}

    fun setOnItemClickListener(listener: (DramaItem) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemFollowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.tvTitle.text = item.title
        holder.binding.tvDesc.text = item.desc
        // Glide is tied to the ImageView, so when a recycled row loads a new cover, the earlier
        // load into that view is replaced.
        Glide.with(holder.binding.ivCover).load(item.cover).into(holder.binding.ivCover)
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    class ViewHolder(val binding: ItemFollowBinding) : RecyclerView.ViewHolder(binding.root)

    class DiffCallback : DiffUtil.ItemCallback<DramaItem>() {
        /**
         * A drama is identified by its id together with its platform, so the same id on two
         * platforms gives two separate rows.
         */
        override fun areItemsTheSame(oldItem: DramaItem, newItem: DramaItem) =
            oldItem.id == newItem.id && oldItem.platform == newItem.platform

        /**
         * Same identity but unequal contents makes the row rebind rather than move.
         */
        override fun areContentsTheSame(oldItem: DramaItem, newItem: DramaItem) = oldItem == newItem
    }
}
