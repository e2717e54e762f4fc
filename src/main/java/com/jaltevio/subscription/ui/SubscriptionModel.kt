/*
 * States SubscriptionViewModel renders: Initial until opened, Loading then OfferingsLoaded or
 * Error, and PurchaseSuccess or Error after a purchase.
 */
package com.jaltevio.subscription.ui

import com.revenuecat.purchases.Offerings

sealed class SubscriptionModel {
    object Initial : SubscriptionModel()
    object Loading : SubscriptionModel()
    data class OfferingsLoaded(val offerings: Offerings) : SubscriptionModel()
    data class Error(val error: Throwable) : SubscriptionModel()
    object PurchaseStarted : SubscriptionModel()
    object PurchaseSuccess : SubscriptionModel()
}
