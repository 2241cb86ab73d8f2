/*
 * Holds a mixed list of DramaPlayInfo and String entries. getItemViewType picks the holder from
 * the entry's class: a String gets a zero-height FrameLayout, anything else a drama cell. setList
 * and clearData redraw everything. addData appends and announces only the inserted range. The
 * watched mark is read from HomeFragment.recentIds on each bind.
 */
package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.main.fragment.HomeFragment
import databinding.ShortDramaItemBinding

/**
 * The "might like" feed: drama cells, marked when the drama is in the recent-watch row, and ad
 * slots (String entries) that stay empty until an ad fills them. A tap plays the drama, its
 * entrance named by [entrance].
 */
class MightLikeAdapter(
    private val activity: FragmentActivity?,
    private val fragment: Fragment,
    private val entrance: String = "might_like",
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class DramaHolder(val binding: ShortDramaItemBinding) : RecyclerView.ViewHolder(binding.root)

    class AdSlotHolder(view: View) : RecyclerView.ViewHolder(view)

    private val data = mutableListOf<Any>()

    /**
     * Returns the backing list itself, so it reflects later setList, addData and clearData calls.
     */
    fun items(): List<Any> = data

    fun getItemOrNull(position: Int): Any? = data.getOrNull(position)

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<Any>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * New items go after the current last one. Adding 4 items to a list of 10 announces positions
     * 10 to 13 as inserted.
     */
    fun addData(list: MutableList<Any>) {
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    /** Redraws the watched marks after the recent-watch ids changed. */
    fun refreshWatchedMarks() {
        // Rebinding every row makes each drama cell look its id up in recentIds again.
        notifyItemRangeChanged(0, data.size)
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = if (data[position] is String) TYPE_AD else TYPE_DRAMA

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_AD) {
            AdSlotHolder(FrameLayout(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0) })
        } else {
            DramaHolder(ShortDramaItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any entry that is not a DramaPlayInfo, such as an ad slot, returns at once and leaves
        // its holder untouched.
        val drama = data[position] as? DramaPlayInfo ?: return
        // A drama entry is never a String, so getItemViewType gave it TYPE_DRAMA and therefore a
        // DramaHolder.
        val binding = (holder as DramaHolder).binding
        Glide.with(binding.ivVideoCover).load(drama.cover).into(binding.ivVideoCover)
        binding.tvName.text = drama.name
        binding.tvWatched.visibility =
            if (drama.id.toLongOrNull() in HomeFragment.recentIds) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            (activity ?: fragment.activity)?.let {
                ShortPlayerActivity.start(it, PlayerConfig(1, 0, entrance = entrance), drama.pangleObj, drama.jowoObj)
            }
        }
    }

    private companion object {
        const val TYPE_DRAMA = 0
        const val TYPE_AD = 1
    }
}
