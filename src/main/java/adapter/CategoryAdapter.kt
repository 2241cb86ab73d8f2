/*
 * Renders one entry per HomeCategoryDramaInfo: a name label above a nested list driven by its own
 * NewReleaseAdapter. setList replaces the whole list and redraws everything. Each bind pushes the
 * category's dramas into the holder's inner adapter and reinstalls the tap handler, which opens
 * ShortPlayerActivity with the drama's two player objects.
 */
package adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velretix.drama.max.data.model.HomeCategoryDramaInfo
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity
import databinding.ItemHomeCategoryBinding

/** The home tab's category sections: each category's name over a row of its dramas, a tap plays one. */
class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemHomeCategoryBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The inner adapter is built once, when the holder is inflated, so a recycled holder keeps
         * it and later binds only swap its list.
         */
        val dramas = NewReleaseAdapter().also { binding.rvDramas.adapter = it }
    }

    private val items = mutableListOf<HomeCategoryDramaInfo>()

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<HomeCategoryDramaInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemHomeCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = items[position]
        holder.binding.tvCategory.text = category.category
        holder.dramas.setList(category.dramaList)
        holder.dramas.setOnItemClick { drama ->
            val activity = holder.itemView.context as? Activity ?: return@setOnItemClick
            ShortPlayerActivity.start(activity, PlayerConfig(1, 0, entrance = "home_category"), drama.pangleObj, drama.jowoObj)
        }
    }
}
