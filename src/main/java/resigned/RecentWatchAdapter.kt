/*
 * Shows recently watched items in a RecyclerView through a ListAdapter, whose DiffCallback matches
 * rows by id and rebinds them only when the whole item differs. onBindViewHolder hands each item
 * to the bind extension. bind starts a loader, sets a 9:16 placeholder ratio and has Glide load
 * the cover as a bitmap. When the bitmap arrives, the image's ratio is reset to the bitmap's real
 * width:height. Clicks go to the single handler stored by setOnItemClickListener, which starts as
 * a no-op.
 */
package resigned

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.model.RecentWatchItem
import com.velretix.drama.max.util.FeatureFlags

import solvivan.onSingleClick

import databinding.ItemRecentWatchBinding

class RecentWatchAdapter : ListAdapter<RecentWatchItem, RecentWatchAdapter.ViewHolder>(DiffCallback()) {
    
    class ViewHolder(val binding: ItemRecentWatchBinding) : RecyclerView.ViewHolder(binding.root)
    
    /**
     * The click lambda in bind reads this field only when a click happens, so a listener set after
     * rows are bound still receives their clicks.
     */
    private var onItemClick: ((RecentWatchItem) -> Unit) = {}

    private var requestOptions: RequestOptions = RequestOptions().format(DecodeFormat.PREFER_RGB_565).apply {
        if (FeatureFlags.isEncodeQualityEnabled()) {
            encodeQuality(80)
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemRecentWatchBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
    
    private fun ViewHolder.bind(item: RecentWatchItem) {
        // The loader runs until the cover bitmap is ready or fails to load.
        binding.coverLoader.start()
        // Reset before each load so a recycled view does not keep the previous cover's ratio while
        // the new one loads.
        binding.ivVideoCover.setRatio("9:16")

        Glide.with(binding.ivVideoCover)
            .asBitmap()
            .load(item.shortPlayCover)
            .listener(object : RequestListener<Bitmap> {
                // Returning false leaves Glide's normal failure handling in place; only the loader
                // is stopped here.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    binding.coverLoader.stop()
                    return false
                }
                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    // A 720x1280 bitmap gives "720:1280", so the view's height follows the cover's
                    // real shape instead of the 9:16 guess.
                    binding.ivVideoCover.setRatio("${resource.width}:${resource.height}")
                    binding.coverLoader.stop()
                    // Returning false lets Glide still set the bitmap into the target view.
                    return false
                }
            })
            .into(binding.ivVideoCover)

        // Bind data to views
        binding.tvName.text = item.shortPlayName
        // The episode index is turned into a string before it is placed in the episode format
        // resource.
        binding.tvEpisode.text = binding.tvEpisode.context.getString(R.string.episode, item.episodeIndex.toString())

        // The listener is attached again on every bind, so a recycled row reports the item it
        // currently shows.
        itemView.onSingleClick {
            onItemClick(item)
        }
    }

    /**
     * The "h," prefix makes ConstraintLayout derive height from width, so "9:16" makes the view
     * 16/9 as tall as it is wide. The view must sit in a ConstraintLayout, or the cast throws.
     */
    private fun ImageView.setRatio(ratio: String) {
        val params = this.layoutParams as ConstraintLayout.LayoutParams
        params.dimensionRatio = "h,$ratio"
        this.layoutParams = params
    }

    fun setOnItemClickListener(listener: (RecentWatchItem) -> Unit) {
        onItemClick = listener
    }

    /**
     * id decides whether two entries are the same row, so it can be moved or updated in place.
     * Full equality decides whether that row must be rebound.
     */
    class DiffCallback : DiffUtil.ItemCallback<RecentWatchItem>() {
        override fun areItemsTheSame(oldItem: RecentWatchItem, newItem: RecentWatchItem): Boolean {
            return oldItem.id == newItem.id
        }
        
        override fun areContentsTheSame(oldItem: RecentWatchItem, newItem: RecentWatchItem): Boolean {
            return oldItem == newItem
        }
    }
}
