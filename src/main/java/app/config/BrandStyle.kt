/*
 * Read-only styling contract whose annotations mark its Int getters as a color and a drawable
 * resource.
 */
package app.config

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

interface BrandStyle {
    @get:ColorInt
    val primaryColor: Int

    @get:DrawableRes
    val iconRes: Int

    val label: String

    val description: String

    val isVisible: Boolean

    val actionText: String
}
