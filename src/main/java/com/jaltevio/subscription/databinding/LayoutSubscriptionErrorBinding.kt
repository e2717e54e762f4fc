/*
 * bind casts the included root to FrameLayout and finds the three children with requireViewById,
 * which throws for a missing id. DialogSubscriptionBinding calls it for layoutError.
 */
package com.jaltevio.subscription.databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.jaltevio.subscription.R

/**
 * The view binding of layout_subscription_error, as its generator would write it.
 */
class LayoutSubscriptionErrorBinding private constructor(
    private val rootView: FrameLayout,
    val dismissButton: Button,
    val errorContainer: LinearLayout,
    val tvErrorMessage: TextView,
) : ViewBinding {

    /**
     * Typed FrameLayout, matching the cast in bind.
     */
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutSubscriptionErrorBinding(
            view as FrameLayout,
            view.requireViewById(R.id.dismissButton),
            view.requireViewById(R.id.errorContainer),
            view.requireViewById(R.id.tvErrorMessage),
        )
    }
}
