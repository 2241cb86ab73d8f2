/*
 * Shows a list of columns, each filled with ranked drama rows that are inflated straight into the
 * column view instead of being nested list items. setGroups replaces all columns, and each bind
 * rebuilds its column's rows from scratch.
 */
package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity
import databinding.ItemHotDramaBinding
import databinding.ItemHotGroupBinding

/**
 * The hot list: columns of ranked dramas side by side, ranked across the columns (the second
 * column starts at the first column's size + 1). A tap plays the drama.
 */
class HotDramaAdapter(private val fragment: Fragment) : RecyclerView.Adapter<HotDramaAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemHotGroupBinding) : RecyclerView.ViewHolder(binding.root)

    private val groups = mutableListOf<List<DramaPlayInfo>>()

    @SuppressLint("NotifyDataSetChanged")
    fun setGroups(list: List<List<DramaPlayInfo>>) {
        groups.clear()
        groups.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = groups.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemHotGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val column = holder.binding.root
        // A recycled column still holds its previous group's rows, so they are removed before the
        // new ones are added.
        column.removeAllViews()
        // The first rank in this column is one more than the number of dramas in all earlier
        // columns. With groups of sizes 3, 3 and 4, column 2 starts at 3 + 3 + 1 = 7.
        val firstRank = groups.take(position).sumOf { it.size } + 1
        groups[position].forEachIndexed { index, drama ->
            val row = ItemHotDramaBinding.inflate(LayoutInflater.from(column.context), column, true)
            Glide.with(row.ivCover).load(drama.cover).into(row.ivCover)
            row.tvRank.text = (firstRank + index).toString()
            row.tvName.text = drama.name
            row.tvDesc.text = drama.desc
            row.root.setOnClickListener {
                // The tap does nothing once the fragment has no activity.
                fragment.activity?.let {
                    ShortPlayerActivity.start(it, PlayerConfig(1, 0, true, entrance = "home_hot"), drama.pangleObj, drama.jowoObj)
                }
            }
        }
    }
}
