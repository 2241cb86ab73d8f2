/*
 * Shows VIP purchase options in a RecyclerView and tracks which one is highlighted. submitList
 * replaces the backing list and redraws every row. selectedPosition starts at 0, and selectedItem
 * reads it back. onBindViewHolder picks one of two layouts: a discounted one with an offer price,
 * a subtitle and a struck-through original price, or a plain one with the formatted title and
 * price. After layout, the card art, text colours and a horizontal title gradient are chosen by
 * whether the product type is "week". A tap moves the selection, calls the listener from
 * setOnSelectListener and rebinds the old and new cards.
 */
package resigned

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.ui.vip.VipActivity

import cyrarix.VipProduct

import databinding.ItemVipBinding

class VipPriceAdapter : RecyclerView.Adapter<VipPriceAdapter.ViewHolder>() {

    /**
     * Only submitList changes this list, and it always replaces the whole list.
     */
    private val items = mutableListOf<VipProduct>()
    /**
     * Not range-checked against items, so selectedItem guards its read with getOrNull.
     */
    private var selectedPosition = 0
    private var onSelect: (VipProduct, Int) -> Unit = { _, _ -> }

    class ViewHolder(val binding: ItemVipBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemVipBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = items[position]
        // Only the card at selectedPosition is marked selected. Every other bound card is cleared,
        // which also resets recycled views.
        holder.binding.cardBackground.isSelected = position == selectedPosition
        // Set from the product title first. The discounted branch below overwrites it with the
        // then-per-week text.
        holder.binding.tvSubtitle.text =
            VipActivity.PriceFormatter.format(holder.binding.tvTitle.context, product.title)
        // Hidden by default so a recycled view from a discounted row does not keep showing it.
        // Only the discounted branch shows it again.
        holder.binding.tvDiscount.isGone = true
        // The discounted layout needs both the flag and a non-empty offer price. If either is
        // missing, the plain layout is used.
        if (product.isDiscounted && product.offerPrice.isNotEmpty()) {
            holder.binding.tvDiscount.isVisible = true
            holder.binding.tvTitle.text = holder.binding.tvTitle.context.getString(R.string.first_week)
            holder.binding.tvPrice.text = product.offerPrice.ifEmpty { "$ ${product.price}" }
            holder.binding.tvSubtitle.text = holder.binding.tvSubtitle.context.getString(
                R.string.then_week_tips,
                product.originPrice.ifEmpty { "$ ${product.price}" }
            )
            // An empty originPrice falls back to "$ " plus price, so a price of 9.99 shows as "$
            // 9.99".
            holder.binding.tvOriginPrice.text = product.originPrice.ifEmpty { "$ ${product.price}" }
            // OR-ing keeps the existing paint flags and adds strikethrough on top.
            holder.binding.tvOriginPrice.paintFlags = holder.binding.tvOriginPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.binding.tvOriginPrice.isVisible = true
            // In the discounted layout the title uses 20sp and the price 28sp, and the plain
            // branch swaps them. getDimension returns pixels, hence COMPLEX_UNIT_PX.
            holder.binding.tvTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, holder.binding.tvTitle.context.resources.getDimension(
                    R.dimen.vip_dimens_20sp
                )
            )
            holder.binding.tvPrice.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, holder.binding.tvPrice.context.resources.getDimension(
                    R.dimen.vip_dimens_28sp
                )
            )
            // Margins are set in both branches so a recycled view never keeps the other layout's
            // spacing.
            holder.binding.tvTitle.setTopMargin(SizeUtils.dp2px(13f))
            holder.binding.tvPrice.setTopMargin(SizeUtils.dp2px(2f))
        } else {
            holder.binding.tvTitle.text =
                VipActivity.PriceFormatter.format(holder.binding.tvTitle.context, product.originalTitle)

            holder.binding.tvTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, holder.binding.tvTitle.context.resources.getDimension(
                    R.dimen.vip_dimens_28sp
                )
            )
            holder.binding.tvPrice.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, holder.binding.tvPrice.context.resources.getDimension(
                    R.dimen.vip_dimens_20sp
                )
            )
            // The struck-through original price appears only in the discounted layout.
            holder.binding.tvOriginPrice.isGone = true
            // "$9.99" becomes "$ 9.99". An empty originPrice falls back to "$ " plus price.
            holder.binding.tvPrice.text = product.originPrice.takeIf {
                it.isNotEmpty()
            }?.replace("$", "$ ") ?: "$ ${product.price}"
            // Zero margins undo the 13dp and 2dp offsets a recycled discounted row may carry.
            holder.binding.tvTitle.setTopMargin(0)
            holder.binding.tvPrice.setTopMargin(0)
        }
        // The title gradient depends on the measured width, so it is applied after layout
        holder.binding.tvTitle.viewTreeObserver.addOnGlobalLayoutListener {
            // Only type "week" gets the first card art and light palette. Every other type gets
            // the second art and dark palette.
            if (product.type == "week") {
                holder.binding.cardBackground.setBackground(ContextCompat.getDrawable(holder.binding.cardBackground.context, R.mipmap.drama_vip_1))
                holder.binding.tvTitle.setTextColor(Color.parseColor("#FFBBFFF8"))
                // The gradient runs left to right across the title's measured width at a fixed y.
                // With a 300px width it spans x 0 to 300, and CLAMP repeats the end colours beyond
                // that range.
                val shader = LinearGradient(
                    0f, holder.binding.tvTitle.width / 2f, holder.binding.tvTitle.width.toFloat(), holder.binding.tvTitle.width / 2f,
                    intArrayOf(Color.parseColor("#FFBBFFF8"), Color.parseColor("#FFFFFFFF"), Color.parseColor("#FFFFB9F6")),
                    null, Shader.TileMode.CLAMP
                )
                holder.binding.tvTitle.paint.shader = shader

                holder.binding.tvPrice.setTextColor(Color.parseColor("#E6FFFFFF"))
                holder.binding.tvSubtitle.setTextColor(Color.parseColor("#B3FFFFFF"))
            } else {
                holder.binding.cardBackground.setBackground(ContextCompat.getDrawable(holder.binding.cardBackground.context, R.mipmap.drama_vip_2))
                holder.binding.tvTitle.setTextColor(Color.parseColor("#FF4D1300"))
                val shader = LinearGradient(
                    0f, holder.binding.tvTitle.width / 2f, holder.binding.tvTitle.width.toFloat(), holder.binding.tvTitle.width / 2f,
                    intArrayOf(Color.parseColor("#FF4D1300"), Color.parseColor("#FF73320A"), Color.parseColor("#FF954815"), Color.parseColor("#FF4D1300")),
                    null, Shader.TileMode.CLAMP
                )
                holder.binding.tvTitle.paint.shader = shader

                holder.binding.tvPrice.setTextColor(Color.parseColor("#E64D1300"))
                holder.binding.tvSubtitle.setTextColor(Color.parseColor("#B34D1300"))
            }
        }
        holder.itemView.setOnClickListener {
            val prev = selectedPosition
            // The position is read at click time, so the selection follows the row even if it
            // moved since bind.
            selectedPosition = holder.absoluteAdapterPosition
            onSelect(product, position)
            // Both the old and new positions are rebound, so one card loses its highlight and the
            // other gains it.
            notifyItemChanged(prev)
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * The parent must be a ConstraintLayout, or the cast throws. The params are assigned back so
     * the view lays out again with the new margin.
     */
    private fun View.setTopMargin(margin: Int) {
        val params = layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = margin
        layoutParams = params
    }

    /**
     * Replaces every row and redraws all of them. selectedPosition is kept unchanged, so after
     * this it may point at a different product or past the end.
     */
    fun submitList(data: List<VipProduct>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Sets the selection without calling the select listener and rebinds only the card at pos.
     */
    fun select(pos: Int) {
        selectedPosition = pos
        notifyItemChanged(pos)
    }

    /**
     * Returns null when selectedPosition lies outside the list, for example after an empty list is
     * submitted.
     */
    fun selectedItem(): VipProduct? = items.getOrNull(selectedPosition)

    fun setOnSelectListener(listener: (VipProduct, Int) -> Unit) {
        onSelect = listener
    }
}
