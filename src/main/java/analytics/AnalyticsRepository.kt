/*
 * Builds each analytics event as a name plus a Bundle of string entries, then keeps it in memory
 * in call order and logs it. The public track methods differ only in the event name and the entry
 * they pass.
 */
package analytics

import android.os.Bundle
import app.analytics.ArticleAnalyticsBundle
import com.jaltevio.subscription.ui.features.FeatureItem
import timber.log.Timber

/**
 * Records the app's analytics events, each a name and its bundle of entries.
 */
class AnalyticsRepository {
    private val recorded = mutableListOf<Pair<String, Bundle>>()

    /**
     * Returns the backing list itself rather than a copy, so a caller holding it sees events
     * recorded later.
     */
    val events: List<Pair<String, Bundle>>
        get() = recorded

    fun trackCarouselPage(item: FeatureItem) = track("subscription_carousel_page", "trigger" to item.pageTrigger)

    fun trackClose(trigger: String) = track("subscription_close", "trigger" to trigger)

    /**
     * Each call wraps a fresh Bundle, so no two events share entries; null values go to putEntry
     * unchanged.
     */
    private fun track(name: String, vararg entries: Pair<String, String?>) {
        val analyticsBundle = ArticleAnalyticsBundle(Bundle())
        entries.forEach { (key, value) -> analyticsBundle.putEntry(key, value) }
        recorded += name to analyticsBundle.bundle
        Timber.d("Analytics event %s: %s", name, analyticsBundle.bundle)
    }
}
