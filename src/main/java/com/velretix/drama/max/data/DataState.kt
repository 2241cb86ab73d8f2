package com.velretix.drama.max.data

/** Whether the drama lists are being requested. */
enum class DataState {
    IDLE,
    REQUEST,
}
