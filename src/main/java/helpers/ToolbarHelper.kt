package helpers

import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout

object ToolbarHelper {
    /**
     * Brings a scrolled-away toolbar back, keeping its flags.
     */
    fun resetScrollFlags(toolbar: Toolbar) {
        (toolbar.parent as? AppBarLayout)?.setExpanded(true, false)
    }
}
