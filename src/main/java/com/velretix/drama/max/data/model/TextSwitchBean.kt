/*
 * Holds an id and name pair that can be Java-serialized.
 */
package com.velretix.drama.max.data.model

import java.io.Serializable

data class TextSwitchBean(
    var id: Long = 0,
    var name: String = ""
) : Serializable
