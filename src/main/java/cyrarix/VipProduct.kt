package cyrarix

/** A plan as the VIP page's list shows it; originPrice is the regular price text, such as "$4.99". */
data class VipProduct(
    val type: String,
    val title: String,
    val originalTitle: String,
    val isDiscounted: Boolean,
    val offerPrice: String,
    val originPrice: String,
    val price: Double,
    val planId: String,
    val productType: String
) {
    constructor(item: ProductItem) : this(
        item.productId, item.title, item.originalTitle, item.isDiscount, item.offerPrice,
        item.originPrice, item.priceAmount, item.planId, item.productType
    )
}
