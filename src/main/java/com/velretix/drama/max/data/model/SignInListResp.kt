/*
 * Wraps sign_in_list; an absent key leaves an empty list, not null.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SignInListResp(
    @SerializedName("sign_in_list") var signInList: List<SignInItem> = ArrayList()
) :Serializable
