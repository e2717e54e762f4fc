/*
 * What the paywall view sends to SubscriptionViewModel: opening with its source, or a purchase
 * that needs an Activity.
 */
package com.jaltevio.subscription.ui

import android.app.Activity
import com.revenuecat.purchases.Package

sealed class SubscriptionEvent {
    data class ScreenOpened(val source: String) : SubscriptionEvent()
    data class PurchaseRequested(val activity: Activity, val pkg: Package, val source: String) : SubscriptionEvent()
}
