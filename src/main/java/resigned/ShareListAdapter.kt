/*
 * Shows one icon per share platform in the share dialog and passes the tapped entry to the click
 * listener. setData replaces all entries and redraws the list.
 */
package resigned

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velretix.drama.max.data.model.SharePlatformEntity
import databinding.ItemAdapterShareListBinding

/**
 * The share dialog's platforms: one icon per entry, a tap hands the entry to the click listener.
 */
class ShareListAdapter : RecyclerView.Adapter<ShareListAdapter.ViewHolder>() {

    private val items = mutableListOf<SharePlatformEntity>()
    private var onItemClick: (SharePlatformEntity) -> Unit = {}

    /** Replaces the entries. */
    fun setData(data: MutableList<SharePlatformEntity>) {
        // Copies the entries, so the caller may keep changing its own list without affecting what
        // is shown.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /** Sets the item click listener. */
    fun setOnItemClickListener(listener: (SharePlatformEntity) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemAdapterShareListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // icon is a drawable resource id, and type doubles as the icon's spoken description for
        // accessibility services.
        holder.binding.adapterShareIvIcon.setImageResource(item.icon)
        holder.binding.adapterShareIvIcon.contentDescription = item.type
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    class ViewHolder(val binding: ItemAdapterShareListBinding) : RecyclerView.ViewHolder(binding.root)
}
