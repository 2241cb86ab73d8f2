/*
 * Extension treating a mission as done only when its status equals 1.
 */
package com.velretix.drama.max.data.model

val MissionItem.isDone: Boolean
    get() = this.status == 1
