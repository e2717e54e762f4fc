package helpers

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout

object CoordinatorHelper {
    /**
     * Lets the toolbar scroll away with the content and come back on any scroll up.
     */
    fun addScrollingFlags(root: View, toolbar: Toolbar) {
        val params = toolbar.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        toolbar.layoutParams = params
        root.requestLayout()
    }
}
