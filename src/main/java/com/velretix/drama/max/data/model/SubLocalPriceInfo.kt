/*
 * Holds one offer's identifier, open flag and prices as strings.
 */
package com.velretix.drama.max.data.model

data class SubLocalPriceInfo(
    var offerId: String = "",
    var openOffer: Boolean = false,
    var offerPrice: String = "",
    var localPrice: String = ""
)
