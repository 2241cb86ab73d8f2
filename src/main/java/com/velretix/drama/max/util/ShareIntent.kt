package com.velretix.drama.max.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/** An ACTION_SEND intent, built step by step and started from any context. */
class ShareIntent private constructor(private val context: Context, private val intent: Intent) {

    class Builder(private val context: Context) {
        private val intent = Intent(Intent.ACTION_SEND)
        private var title: String? = null

        fun type(type: String) = apply { intent.type = type }

        fun stream(uri: Uri) = apply {
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        fun title(title: String) = apply { this.title = title }

        /** Wraps the intent in the system chooser, titled with [title]. */
        fun chooser() = ShareIntent(context, Intent.createChooser(intent, title))
    }

    /** Starts in a new task, so an application context works too. */
    fun start() {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
