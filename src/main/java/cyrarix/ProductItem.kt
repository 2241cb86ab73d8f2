package cyrarix

import com.google.gson.annotations.SerializedName

/**
 * One plan of a purchase page. productId is the plan's kind ("week", "month", "year"); planId is
 * the product id that Google Play sells it under, of type productType ("subs" or "inapp").
 */
data class ProductItem(
    @SerializedName("product_id")
    val productId: String = "",

    @SerializedName("product_type")
    val productType: String = "",

    @SerializedName("plan_id")
    val planId: String = "",

    @SerializedName("title")
    val title: String = "",

    @SerializedName("original_title")
    val originalTitle: String = "",

    @SerializedName("is_discount")
    val isDiscount: Boolean = false,

    @SerializedName("offer_price")
    val offerPrice: String = "",

    @SerializedName("origin_price")
    val originPrice: String = "",

    @SerializedName("price_amount")
    val priceAmount: Double = 0.0
)
