/*
 * Construction goes only through bind, which casts the root to LinearLayout and finds each child
 * by id. The error and success parts are bound by passing their included root views to their own
 * bind. requireViewById throws IllegalArgumentException for a missing id, and the cast throws
 * ClassCastException for another root type. A layout out of step with these ids therefore fails at
 * bind instead of later.
 */
package com.jaltevio.subscription.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.jaltevio.subscription.R

/**
 * The view binding of dialog_subscription, as its generator would write it.
 */
class DialogSubscriptionBinding private constructor(
    private val rootView: LinearLayout,
    val btnClose: Button,
    val btnSubscribe: Button,
    val clContent: LinearLayout,
    val layoutError: LayoutSubscriptionErrorBinding,
    val layoutSuccess: LayoutSubscriptionSuccessBinding,
    val llOfferingsContainter: LinearLayout,
    val progressBar: ProgressBar,
    val tabLayout: TabLayout,
    val tvSubscriptionSubtitle: TextView,
    val tvSubscriptionTerms: TextView,
    val tvSubscriptionTitle: TextView,
    val viewPager: ViewPager2,
) : ViewBinding {

    /**
     * Narrows ViewBinding's View to LinearLayout so callers need no cast.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = DialogSubscriptionBinding(
            view as LinearLayout,
            view.requireViewById(R.id.btnClose),
            view.requireViewById(R.id.btnSubscribe),
            view.requireViewById(R.id.clContent),
            LayoutSubscriptionErrorBinding.bind(view.requireViewById(R.id.layoutError)),
            LayoutSubscriptionSuccessBinding.bind(view.requireViewById(R.id.layoutSuccess)),
            view.requireViewById(R.id.llOfferingsContainter),
            view.requireViewById(R.id.progressBar),
            view.requireViewById(R.id.tabLayout),
            view.requireViewById(R.id.tvSubscriptionSubtitle),
            view.requireViewById(R.id.tvSubscriptionTerms),
            view.requireViewById(R.id.tvSubscriptionTitle),
            view.requireViewById(R.id.viewPager),
        )
    }
}
