/*
 * Describes one purchasable product parsed by Gson from JSON: prices, display text, start and end
 * strings, and optional subscription offer data, with each field defaulting to zero, empty or
 * false. purchaseKind maps the productType string onto one of two kind constants, and equals
 * decides identity from a chosen subset of the fields.
 */
package cyrarix

import com.google.gson.annotations.SerializedName

data class PurchaseItem(

    @SerializedName("price")
    val price: Number = 0,

    @SerializedName("raw_price")
    val rawPrice: Number = 0,

    @SerializedName("discount")
    val discount: String = "",

    @SerializedName("button_title")
    val buttonTitle: String = "",

    @SerializedName("type")
    val type: String = "",

    @SerializedName("is_hot")
    val isHot: Int = 0,

    @SerializedName("is_trial")
    val isTrial: Int = 0,

    @SerializedName("weight")
    val weight: Int = 0,

    @SerializedName("start_time")
    val startTime: String = "",

    @SerializedName("end_time")
    val endTime: String = "",

    @SerializedName("product_name")
    val productName: String = "",

    @SerializedName("product_id")
    val productId: String = "",

    @SerializedName("product_type")
    val productType: String = "",

    @SerializedName("duration")
    val duration: Int = 0,

    @SerializedName("promote_description")
    val promoteDescription: String = "",

    @SerializedName("client_product_title")
    val clientProductTitle: String = "",

    @SerializedName("strike_through_price")
    val strikeThroughPrice: String = "",

    @SerializedName("converted_price")
    val convertedPrice: String = "",

    @SerializedName("local_formatted_price")
    var localFormattedPrice: String = "",

    @SerializedName("google_product_name")
    var googleProductName: String = "",

    //以下为订阅offer相关的字段
    @SerializedName("offer_id")
    var offerId: String = "",

    @SerializedName("open_offer")
    var openOffer: Boolean = false,

    @SerializedName("offer_price")
    var offerPrice: String = ""
) {

    companion object {
        // 判断内容物的类型
        const val PURCHASE_SUBS = "subs"
        const val PURCHASE_ITEM = "inapp"
    }

    //订阅内购(还是非订阅的内购)
    fun purchaseKind(): String {
        // Only the exact string "subscriptions" gives "subs". Any other value falls to "inapp",
        // including the empty default or "Subscriptions" with a capital letter.
        return if (productType == "subscriptions") PURCHASE_SUBS else PURCHASE_ITEM
    }

    // Leaves out isTrial, productName, localFormattedPrice, googleProductName and the three offer
    // fields, so items that differ only there compare equal. Every var field is in that excluded
    // set, so changing one after parsing never changes equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseItem) return false

        // price and rawPrice compare through the Number objects' equals, so a boxed Int 0 and a
        // Double 0.0 count as different even though their numeric values match.
        return price == other.price &&
                isHot == other.isHot &&
                rawPrice == other.rawPrice &&
                discount == other.discount &&
                buttonTitle == other.buttonTitle &&
                type == other.type &&
                weight == other.weight &&
                startTime == other.startTime &&
                endTime == other.endTime &&
                productId == other.productId &&
                productType == other.productType &&
                duration == other.duration &&
                promoteDescription == other.promoteDescription &&
                clientProductTitle == other.clientProductTitle &&
                strikeThroughPrice == other.strikeThroughPrice &&
                convertedPrice == other.convertedPrice
    }
}
