/*
 * Lists watch records as a cover, a series title and an episode label, with each cover shaped to
 * its image. setItems replaces the whole list and rebinds every row. Each bind frames the cover at
 * 9:16, then switches to the loaded bitmap's own ratio. Taps pass the record to the block set
 * through setOnItemClickListener, which does nothing until one is set.
 */
package adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import databinding.EpisodeHistoryBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.velretix.drama.max.aos.R
import history.WatchRecord

import com.bumptech.glide.request.target.Target

class EpisodeHistoryAdapter : RecyclerView.Adapter<EpisodeHistoryAdapter.ViewHolder>() {

    /**
     * setItems copies records into this list, so later changes to the caller's list are not shown
     * until setItems runs again.
     */
    private val items = mutableListOf<WatchRecord>()
    private var onItemClick: (WatchRecord) -> Unit = { defaultClick(it) }

    fun setOnItemClickListener(block: (WatchRecord) -> Unit) {
        this.onItemClick = block
    }

    fun setItems(data: List<WatchRecord>) {
        items.clear()
        items.addAll(data)
        // No diff is computed, so every visible row is rebound on each call. An empty list leaves
        // the adapter with no rows.
        notifyDataSetChanged()
    }

    private fun defaultClick(item: WatchRecord) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            EpisodeHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding

        // Resetting first stops a recycled row from keeping the previous record's cover shape
        // while the new cover loads.
        setCoverRatio(binding.adapterSettingHistoryIvUrl, "9:16")
        Glide.with(holder.itemView.context).asBitmap().load(item.coverUrl).listener(object : RequestListener<Bitmap> {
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
                setCoverRatio(binding.adapterSettingHistoryIvUrl, "${resource.width}:${resource.height}")
                return false
            }

        }).into(binding.adapterSettingHistoryIvUrl)

        binding.tvTitle.text = item.seriesTitle
        // The episode number is turned into a string and placed into the R.string.episode format.
        binding.tvEpisode.text =
            binding.tvEpisode.context.getString(R.string.episode, item.episode.toString())

        holder.itemView.setOnClickListener { onItemClicked(item, it) }
    }

    private fun onItemClicked(item: WatchRecord, v: View) {
        // onItemClick is read when the tap happens, so a block set after binding still applies.
        onItemClick.invoke(item)
    }

    private fun setCoverRatio(imageView: ImageView, ratio: String) {
        val params = imageView.layoutParams as ConstraintLayout.LayoutParams
        // The "w," prefix makes ConstraintLayout derive the width from the height, reading the
        // ratio as width:height, so "9:16" on a 320-pixel-high cover gives a width of 180.
        params.dimensionRatio = "w,$ratio"
        imageView.layoutParams = params
    }

    class ViewHolder(val binding: EpisodeHistoryBinding) : RecyclerView.ViewHolder(binding.root)
}
