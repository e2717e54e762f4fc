package com.jaltevio.subscription.ui.features

import androidx.annotation.DrawableRes

/**
 * One page of the paywall's feature carousel.
 */
data class FeatureItem(
    val title: String? = null,
    val subtitle: String,
    val isFullScreen: Boolean = false,
    @DrawableRes val imageResource: Int,
    @DrawableRes val logoImageResource: Int? = null,
    val pageTrigger: String,
)
