/*
 * Gson maps the snake_case JSON keys onto these fields; price and item count are kept as unparsed
 * strings.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class DiamondProductInfo(
    @SerializedName("product_id")
    var productId: String = "",
    @SerializedName("product_price")
    var productPrice: String = "",
    @SerializedName("item_num")
    var itemNum: String = ""
)
