/*
 * Shows a list of episodes, each with a cover image, a title and an episode label, and passes the
 * tapped episode to a callback the caller sets. Lists arrive through ListAdapter's submitList and
 * are compared with EpisodeDiffCallback: rows are matched by id, and a matched row is rebound only
 * when its items are not equal. On each bind the cover first gets a 9:16 shape. Once Glide
 * delivers the bitmap, the cover is reshaped to the image's own proportions.
 */
package resigned

import databinding.ItemEpisodeBinding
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
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.velretix.drama.max.aos.R
import hyposecretion.EpisodeItem
import com.bumptech.glide.request.target.Target
import solvivan.onSingleClick

class EpisodeAdapter : ListAdapter<EpisodeItem, EpisodeAdapter.EpisodeViewHolder>(EpisodeDiffCallback()) {

    /**
     * Starts as a no-op, so a tap before setEpisodeClickListener is called does nothing.
     */
    private var episodeClickListener: (EpisodeItem) -> Unit = { _ -> }

    fun setEpisodeClickListener(listener: (EpisodeItem) -> Unit) {
        this.episodeClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return EpisodeViewHolder(
            ItemEpisodeBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    // Sets the view's height from its width using the given "w:h" ratio
    private fun applyAspectRatio(imageView: ImageView, ratio: String) {
        val lp = imageView.layoutParams as ConstraintLayout.LayoutParams
        // The leading "h," makes ConstraintLayout work out the height from the width, so the width
        // stays as the layout sets it.
        lp.dimensionRatio = "h,$ratio"
        // Assigning the params again makes the view request a new layout with the changed ratio.
        imageView.layoutParams = lp
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding().apply {
            // The cover is reset to 9:16 on every bind so that a recycled view does not keep the
            // previous cover's shape while the new image loads.
            applyAspectRatio(cover, "9:16")

            Glide.with(cover).asBitmap().load(item.coverUrl()).listener(object :
                RequestListener<Bitmap?> {
                // Returning false leaves Glide's normal failure handling for the target in place.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Matches the view to the real image. For example, a 720x1280 bitmap gives the
                    // ratio "720:1280".
                    applyAspectRatio(cover, "${resource.width}:${resource.height}")
                    // Returning false lets Glide still put the bitmap into the cover view.
                    return false
                }
            }).into(cover)
            titleText.text = item.title()
            // The episode number is passed to the string resource as text.
            episodeText.text = episodeText.context.getString(R.string.episode, item.episodeNumber().toString())
            // The click handler captures the item from this bind.
            holder.itemView.onSingleClick {
                episodeClickListener.invoke(item)
            }
        }
    }

    class EpisodeViewHolder(binding: ItemEpisodeBinding) : RecyclerView.ViewHolder(binding.root) {
        private val viewBinding = binding
        fun binding() = viewBinding
    }

    class EpisodeDiffCallback : DiffUtil.ItemCallback<EpisodeItem>() {
        /**
         * The same id means the same episode, so DiffUtil can move or update the row rather than
         * remove and insert it.
         */
        override fun areItemsTheSame(oldItem: EpisodeItem, newItem: EpisodeItem): Boolean {
            return oldItem.id() == newItem.id()
        }

        override fun areContentsTheSame(oldItem: EpisodeItem, newItem: EpisodeItem): Boolean {
            // This depends on EpisodeItem's equality. Any difference it reports causes that row to
            // be rebound.
            return oldItem == newItem
        }
    }

}
