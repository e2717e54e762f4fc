/*
 * Returning true from onStartNestedScroll is what makes CoordinatorLayout call onStopNestedScroll
 * for that scroll, so each finished report pairs with a started one.
 */
package com.jaltevio.sharedui.view

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

/**
 * Tells its listener when a vertical nested scroll in the coordinator starts and stops.
 */
open class NestedScrollViewBehavior<V : View>(private val listener: Listener) : CoordinatorLayout.Behavior<V>() {

    interface Listener {
        fun onNestedScrollStarted()
        fun onNestedScrollFinished()
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Infix and binds tighter than !=, so this tests the vertical bit; horizontal-only scrolls
        // are declined.
        val vertical = axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
        if (vertical) {
            listener.onNestedScrollStarted()
        }
        return vertical
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        // type is ignored, so a drag and the fling after it can each report a start and finish.
        listener.onNestedScrollFinished()
    }
}
