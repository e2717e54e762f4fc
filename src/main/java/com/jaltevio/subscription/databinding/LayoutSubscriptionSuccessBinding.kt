/*
 * Same pattern as the error binding: DialogSubscriptionBinding passes the layoutSuccess view here.
 * bind casts it to FrameLayout and looks up both children, throwing for a missing id.
 */
package com.jaltevio.subscription.databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.jaltevio.subscription.R

/**
 * The view binding of layout_subscription_success, as its generator would write it.
 */
class LayoutSubscriptionSuccessBinding private constructor(
    private val rootView: FrameLayout,
    val doneButton: Button,
    val successContainer: LinearLayout,
) : ViewBinding {

    /**
     * Narrowed to FrameLayout, like the cast in bind.
     */
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutSubscriptionSuccessBinding(
            view as FrameLayout,
            view.requireViewById(R.id.doneButton),
            view.requireViewById(R.id.successContainer),
        )
    }
}
