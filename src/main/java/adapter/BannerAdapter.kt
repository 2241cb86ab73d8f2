/*
 * Supplies the home banner pager with one page layout and fills each page from a
 * HomeBannerDramaInfo: Glide loads the image URL into the cover view and the title goes into the
 * text view. Views are looked up again on every bind.
 */
package adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.model.HomeBannerDramaInfo
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/** The home carousel's pages: the drama's wide cover and its title. */
class BannerAdapter : BaseBannerAdapter<HomeBannerDramaInfo>() {

    override fun getLayoutId(viewType: Int): Int = R.layout.item_home_banner

    override fun bindData(holder: BaseViewHolder<HomeBannerDramaInfo>, data: HomeBannerDramaInfo, position: Int, pageSize: Int) {
        val cover = holder.findViewById<ImageView>(R.id.iv_banner)
        Glide.with(cover).load(data.imageUrl).into(cover)
        holder.findViewById<TextView>(R.id.tv_banner_title).text = data.title
    }
}
