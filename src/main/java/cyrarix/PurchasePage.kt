package cyrarix

import com.google.gson.annotations.SerializedName

/** One purchase page of the backend: the plans it offers. */
data class PurchasePage(
    @SerializedName("products")
    val products: ProductList = ProductList()
)

data class ProductList(
    @SerializedName("items")
    val items: List<ProductItem> = emptyList()
)

/** The backend's answer to the purchase-page request; an empty page when it can't be had. */
data class PurchaseBean(
    @SerializedName("data")
    val data: PurchasePage = PurchasePage()
)
