package com.jaltevio.sharedui

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Sends the system back press to onBackPressed while the lifecycle is at least started.
 */
class OnBackPressedDelegate {
    fun register(activity: FragmentActivity?, lifecycle: Lifecycle, onBackPressed: () -> Unit) {
        val owner = object : LifecycleOwner {
            override val lifecycle = lifecycle
        }
        activity?.onBackPressedDispatcher?.addCallback(owner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBackPressed()
        })
    }
}
