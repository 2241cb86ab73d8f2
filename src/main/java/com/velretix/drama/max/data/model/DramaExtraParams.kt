/*
 * Gson maps these snake_case keys to a mutable list of allowed provider names plus three language
 * and locale strings, all empty by default.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class DramaExtraParams(
    @SerializedName("allow_providers")
    var allowProviders: MutableList<String> = mutableListOf(),
    @SerializedName("pangle_lang")
    var pangleLang: String = "",
    @SerializedName("jowo_lang")
    var jowoLang: String = "",
    @SerializedName("locale")
    var locale: String = ""
)
