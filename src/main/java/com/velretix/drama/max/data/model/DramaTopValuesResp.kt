/*
 * Keeps top_values in JSON key order via LinkedHashMap; null when absent.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class DramaTopValuesResp(
    @SerializedName("top_values") val topValues: LinkedHashMap<String, Double>? = null,
)
