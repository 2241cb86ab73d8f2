/*
 * A tip dialog: "later" only closes it, and "allow" starts the system request for
 * POST_NOTIFICATIONS on the host activity, then closes.
 */
package com.velretix.drama.max.ui.dialog

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import databinding.DialogNotificationTipBinding

/** Asks the user to allow notifications; "Allow" asks the system for the permission. */
class NotificationTipDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogNotificationTipBinding.inflate(inflater, container, false)
        binding.laterButton.setOnClickListener { dismissAllowingStateLoss() }
        binding.allowButton.setOnClickListener {
            // Uses request code 0; the result goes to the activity's onRequestPermissionsResult,
            // not to this fragment.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
            dismissAllowingStateLoss()
        }
        return binding.root
    }
}
