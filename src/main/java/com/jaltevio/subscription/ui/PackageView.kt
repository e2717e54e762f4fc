package com.jaltevio.subscription.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltevio.subscription.R
import com.revenuecat.purchases.Package

/**
 * One package in the paywall's picker: its title and price, selected or not.
 */
class PackageView(context: Context) : LinearLayout(context) {

    /**
     * Spaces the package in the container; previousId is the package before it, for
     * accessibility's reading order, or 0 for the first.
     */
    fun bindLayout(container: ViewGroup, isFirst: Boolean, isLast: Boolean, previousId: Int) {
        val margin = resources.getDimensionPixelSize(R.dimen.package_margin)
        layoutParams = (layoutParams as MarginLayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            topMargin = if (isFirst) 0 else margin
            bottomMargin = if (isLast) 0 else margin
        }
        if (previousId != 0) accessibilityTraversalAfter = previousId
        container.requestLayout()
    }

    companion object {
        fun create(context: Context, subscriptionPackage: Package, isFirst: Boolean) = PackageView(context).apply {
            id = View.generateViewId()
            orientation = VERTICAL
            setBackgroundResource(R.drawable.package_background)
            val padding = resources.getDimensionPixelSize(R.dimen.package_margin) * 2
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { text = subscriptionPackage.product.title })
            addView(TextView(context).apply { text = subscriptionPackage.product.price.formatted })
            isSelected = isFirst
        }
    }
}
