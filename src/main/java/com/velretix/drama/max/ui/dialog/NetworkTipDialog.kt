package com.velretix.drama.max.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import databinding.DialogNetworkTipBinding

/** Tells the user the network is gone; the main screen takes it away when the network is back. */
class NetworkTipDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DialogNetworkTipBinding.inflate(inflater, container, false).root
}
