/*
 * Shows drama covers with their names, each cover shaped to its own image, and opens the player
 * when a row is tapped. ListAdapter diffs submitted lists with DiffCallback, and each bound item
 * goes to bind. bind frames the cover at 9:16, starts a Glide bitmap load, and switches to the
 * bitmap's own ratio once the bitmap arrives.
 */
package adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import databinding.ShortDramaItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity

import com.bumptech.glide.request.target.Target

class DramaCoverAdapter : ListAdapter<DramaPlayInfo, DramaCoverAdapter.ViewHolder>(DiffCallback()) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bind(holder, getItem(position))
    }

    /**
     * Builds a new PlayerConfig on every tap and passes the tapped item's pangleObj and jowoObj as
     * they are; the row's position plays no part.
     */
    private fun onItemClick(itemData: DramaPlayInfo, view: View) {
        val context = view.context
        val config = PlayerConfig(1, 0, entrance = "type")
        ShortPlayerActivity.start(context, config, itemData.pangleObj, itemData.jowoObj)
    }

    /**
     * The "h," prefix makes ConstraintLayout derive the height from the width, reading the ratio
     * as width:height, so "9:16" on a 360-pixel-wide cover gives a height of 640. Assigning the
     * params back makes the view lay out again.
     */
    private fun setCoverRatio(imageView: ImageView, ratio: String) {
        val params = imageView.layoutParams as ConstraintLayout.LayoutParams
        params.dimensionRatio = "h,$ratio"
        imageView.layoutParams = params
    }

    private fun bind(holder: ViewHolder, itemData: DramaPlayInfo) {
        val binding = holder.binding
        // Resetting to 9:16 before the load stops a recycled holder from keeping the previous
        // item's ratio while the new image loads.
        setCoverRatio(binding.ivVideoCover, "9:16")
        Glide.with(binding.ivVideoCover).asBitmap().load(itemData.cover).listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // A 1080x1080 bitmap gives "1080:1080", so the cover becomes square. Returning
                // false lets Glide still place the bitmap into the view.
                setCoverRatio(binding.ivVideoCover, "${resource.width}:${resource.height}")
                return false
            }
        }).into(binding.ivVideoCover)
        binding.tvName.text = itemData.name
        holder.itemView.setOnClickListener { onItemClick(itemData, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            ShortDramaItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    class ViewHolder(val binding: ShortDramaItemBinding) : RecyclerView.ViewHolder(binding.root)

    class DiffCallback : DiffUtil.ItemCallback<DramaPlayInfo>() {
        override fun areItemsTheSame(oldItem: DramaPlayInfo, newItem: DramaPlayInfo): Boolean {
            // Identity is uniqueId, while contents use equals, so a row whose uniqueId stays the
            // same is rebound in place when equals reports a change.
            return oldItem.uniqueId == newItem.uniqueId
        }

        override fun areContentsTheSame(oldItem: DramaPlayInfo, newItem: DramaPlayInfo): Boolean {
            return oldItem == newItem
        }
    }
}
