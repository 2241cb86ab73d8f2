/*
 * A dark-themed dialog that shows the stored nickname in the input. Confirm trims the text, stores
 * it through UserManager, runs the callback from setOnNameChanged and closes. Cancel closes
 * without saving.
 */
package com.velretix.drama.max.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.widget.ToastHelper
import databinding.DialogEditNameBinding
import user.UserManager

/** Edits the nickname; an empty name is refused with a tip and the dialog stays open. */
class EditNameDialog : DialogFragment() {

    private lateinit var binding: DialogEditNameBinding
    /**
     * Defaults to a no-op, so confirm works without a listener. It is a plain field, so a dialog
     * recreated by the system falls back to the no-op.
     */
    private var onNameChanged: () -> Unit = {}

    fun setOnNameChanged(block: () -> Unit) {
        onNameChanged = block
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Dark)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogEditNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.nameInput.setText(UserManager.getNickname())
        binding.cancelButton.setOnClickListener { dismissAllowingStateLoss() }
        binding.confirmButton.setOnClickListener {
            // Trimming makes a name of only spaces, such as "  ", count as empty, so it is
            // refused.
            val name = binding.nameInput.text.toString().trim()
            if (name.isEmpty()) {
                ToastHelper.show(getString(R.string.edit_name_empty), false)
                return@setOnClickListener
            }
            UserManager.setNickname(name)
            // Called only after setNickname, so a listener that reads the nickname again runs
            // after the store call.
            onNameChanged()
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun newInstance() = EditNameDialog()
    }
}
