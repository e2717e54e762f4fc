/*
 * Builds the intent for opening a link in a custom tab, with the given close icon and toolbar
 * colour, tied to a warmed-up session when one is given.
 */
package customtabs

import android.app.Activity
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

object CustomTabsHelper {
    fun getCustomTabsIntent(
        activity: Activity,
        session: CustomTabsSession?,
        @DrawableRes closeIcon: Int,
        @ColorRes toolbarColor: Int,
    ): CustomTabsIntent {
        // With no session the tab still opens, just without the session CustomTabsManager
        // prepared.
        val builder = if (session != null) CustomTabsIntent.Builder(session) else CustomTabsIntent.Builder()
        // A drawable that cannot be found leaves the browser's default close button in place.
        ContextCompat.getDrawable(activity, closeIcon)?.let { builder.setCloseButtonIcon(it.toBitmap()) }
        return builder
            .setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(activity, toolbarColor))
                    .build()
            )
            .build()
    }
}
