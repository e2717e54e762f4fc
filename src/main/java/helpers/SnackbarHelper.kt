/*
 * Shows long snackbars on the coordinator, error ones tinted with colorError, placed above the
 * anchor only while that anchor is shown.
 */
package helpers

import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.jaltevio.sharedui.R

object SnackbarHelper {
    fun showSnackbar(coordinator: View, anchor: View, text: String) {
        make(coordinator, anchor, text).show()
    }

    fun showErrorSnackbar(coordinator: View, anchor: View, text: String) {
        make(coordinator, anchor, text)
            .setBackgroundTint(ContextCompat.getColor(coordinator.context, R.color.colorError))
            .show()
    }

    private fun make(coordinator: View, anchor: View, text: String) =
        Snackbar.make(coordinator, text, Snackbar.LENGTH_LONG).apply {
            // Above the bottom toolbar while it shows
            if (anchor.isShown) anchorView = anchor
        }
}
