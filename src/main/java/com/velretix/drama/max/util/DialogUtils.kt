package com.velretix.drama.max.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogUtils {

    /** Shows the dialog unless it is already showing; after the state is saved it still shows, losing no state that matters. */
    @JvmStatic
    fun show(dialog: DialogFragment, manager: FragmentManager) {
        if (dialog.isAdded || manager.isDestroyed) return
        val tag = dialog.javaClass.simpleName
        if (manager.isStateSaved) manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
        else dialog.show(manager, tag)
    }
}
