/*
 * Lists recommended titles on the search page and passes the tapped entry to a listener. setList
 * replaces the whole list and redraws every row, since no diffing is done.
 */
package resigned

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velretix.drama.max.data.model.ExploreBean
import databinding.ItemRecommendBinding

/** The search page's recommended titles: dramas and hot categories, each searched on a tap. */
class RecommendAdapter : RecyclerView.Adapter<RecommendAdapter.ViewHolder>() {

    private val items = mutableListOf<ExploreBean>()
    private var listener: (ExploreBean) -> Unit = {}

    fun setOnItemClickListener(listener: (ExploreBean) -> Unit) {
        this.listener = listener
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show until setList is called again.
     */
    fun setList(list: List<ExploreBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemRecommendBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvTitle.text = item.title
        // The lambda reads listener when it is tapped, so a listener replaced after binding still
        // takes effect.
        holder.binding.root.setOnClickListener { listener(item) }
    }

    class ViewHolder(val binding: ItemRecommendBinding) : RecyclerView.ViewHolder(binding.root)
}
