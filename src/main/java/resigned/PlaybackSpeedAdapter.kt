/*
 * Lists playback speeds and marks the entry whose speed equals the stored selected speed with an
 * icon and a selected text state. setData supplies the list and the current speed together. A tap
 * makes that row's speed the selection, redraws the list and then tells the listener.
 * getSelectedSpeedItem reads back the current choice, even when no list entry matches it.
 */
package resigned

import databinding.ItemVideoSpeedBinding
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velretix.drama.max.data.model.VideoSpeedItem
import solvivan.isFastDoubleClick

class PlaybackSpeedAdapter : RecyclerView.Adapter<PlaybackSpeedAdapter.SpeedViewHolder>() {

    /**
     * Nullable, so a tap before a listener is set only updates the selection.
     */
    private var speedClickListener: ((item: VideoSpeedItem) -> Unit)? = null
    private val items = mutableListOf<VideoSpeedItem>()
    /**
     * The selection is kept as a speed value, not a position, so it still applies after a
     * different list is set.
     */
    private var selectedSpeed = 1.0f

    fun setData(data: List<VideoSpeedItem>, selSpeed: Float) {
        selectedSpeed = selSpeed
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedViewHolder {
        return SpeedViewHolder(
            ItemVideoSpeedBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SpeedViewHolder, position: Int) {
        val item = items[position]
        holder.binding().apply {
            val isSelected = item.speed == selectedSpeed
            selectedIcon.visibility = if (isSelected) {
                View.VISIBLE
            } else {
                // GONE rather than INVISIBLE, so the icon takes no space in unselected rows.
                View.GONE
            }
            speedText.text = item.title
            speedText.isSelected = isSelected
        }
        holder.itemView.setOnClickListener {
            // A tap for which isFastDoubleClick returns true is dropped before anything changes.
            if (it.isFastDoubleClick()) return@setOnClickListener
            selectedSpeed = item.speed
            // The selection is updated and the list redrawn before the listener runs, so inside
            // the listener getSelectedSpeedItem already returns the tapped item.
            notifyDataSetChanged()
            speedClickListener?.invoke(item)
        }
    }

    fun setSpeedClickListener(listener: (item: VideoSpeedItem) -> Unit) {
        this.speedClickListener = listener
    }

    // Falls back to an item built from the current speed when no entry matches
    fun getSelectedSpeedItem(): VideoSpeedItem {
        return items.find {
            it.speed == selectedSpeed
        } ?: VideoSpeedItem(selectedSpeed.toString(), selectedSpeed)
    }

    class SpeedViewHolder(binding: ItemVideoSpeedBinding) : RecyclerView.ViewHolder(binding.root) {
        private val viewBinding = binding
        fun binding() = viewBinding
    }

}
