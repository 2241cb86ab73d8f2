/*
 * Boolean SignInItem checks; only value 1 counts as true.
 */
@file:JvmName("SignInListRespKt")

package com.velretix.drama.max.data.model

fun SignInItem.hasSignIn(): Boolean {
    return this.status == 1
}

fun SignInItem.hasSignWithAd(): Boolean {
    return this.watchAdStatus == 1
}
