/*
 * isNavigationVisible is the only state. Show, hide and restore each set it and then call animate,
 * which cancels both running animations and starts new ones, so the last call decides where both
 * views end up. The flag goes into the Bundle, so a recreated screen animates back to the same
 * arrangement.
 */
package com.jaltevio.article.view.bottomanim

import android.os.Bundle
import android.view.View

/**
 * Swaps the floating button and the bottom navigation: one slides out as the other slides in.
 */
class FabToBottomNavigationAnim(
    private val fab: View,
    private val navigationView: View,
    private val fabMargin: Int,
) {
    private var isNavigationVisible = true

    fun showNavigationView() {
        isNavigationVisible = true
        animate()
    }

    fun hideNavigationView() {
        isNavigationVisible = false
        animate()
    }

    fun cancel() {
        fab.animate().cancel()
        navigationView.animate().cancel()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(NAVIGATION_VISIBLE, isNavigationVisible)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A null bundle and a missing key both mean visible.
        isNavigationVisible = savedInstanceState?.getBoolean(NAVIGATION_VISIBLE, true) ?: true
        animate()
    }

    private fun animate() {
        cancel()
        // Heights are read when this runs; before layout they are 0, so hiding then moves nothing.
        navigationView.animate()
            .translationY(if (isNavigationVisible) 0f else navigationView.height.toFloat())
            .setDuration(DURATION_MS)
        // The button moves its own height and margin off the bottom edge
        fab.animate()
            .translationY(if (isNavigationVisible) (fab.height + fabMargin).toFloat() else 0f)
            .setDuration(DURATION_MS)
    }

    companion object {
        private const val NAVIGATION_VISIBLE = "fabToBottomNavigationVisible"
        private const val DURATION_MS = 200L
    }
}
