/*
 * A dialog with a transparent background whose text is the pay-success string filled with the plan
 * type passed to create(). The close button dismisses it first, then runs the listener from
 * setOnCloseListener if one is set.
 */
package com.velretix.drama.max.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.velretix.drama.max.aos.R
import databinding.DialogPaySuccessBinding

/** Tells the user the plan they paid for is active; its button closes it and calls the close listener. */
class PaySuccessDialog : DialogFragment() {

    /**
     * Not kept in the arguments, so a dialog recreated by the system closes without calling it.
     */
    private var onClose: (() -> Unit)? = null

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogPaySuccessBinding.inflate(inflater, container, false)
        // requireArguments throws IllegalStateException when no arguments were set, so build the
        // dialog with create() rather than the constructor.
        binding.tvContent.text = getString(R.string.vip_pay_success_tip, requireArguments().getString(KEY_TYPE))
        binding.btnClose.setOnClickListener {
            dismissAllowingStateLoss()
            onClose?.invoke()
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    companion object {
        private const val KEY_TYPE = "type"

        /** type is the plan's kind, such as "week". */
        @JvmStatic
        fun create(type: String): PaySuccessDialog = PaySuccessDialog().apply { arguments = bundleOf(KEY_TYPE to type) }
    }
}
