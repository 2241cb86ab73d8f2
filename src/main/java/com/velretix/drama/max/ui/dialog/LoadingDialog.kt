/*
 * A DialogFragment that inflates only the loading layout and, once started, clears the window
 * background so only that layout is drawn over the screen.
 */
package com.velretix.drama.max.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import databinding.DialogLoadingBinding

/** A spinner shown over the screen while something is under way; callers set isCancelable. */
class LoadingDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DialogLoadingBinding.inflate(inflater, container, false).root

    override fun onStart() {
        super.onStart()
        // The safe calls skip this when the fragment has no dialog, for example when it is added
        // as a plain fragment.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    companion object {
        @JvmStatic
        fun create(): LoadingDialog = LoadingDialog()
    }
}
