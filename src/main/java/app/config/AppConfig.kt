/*
 * Declares a read-only contract for app-wide settings such as names, feature flags, URLs and
 * identifiers, plus a nested teaser-list layout record. Implementations supply every value, and
 * the interface keeps no state.
 */
package app.config

import androidx.annotation.DrawableRes

interface AppConfig {
    val appName: String
    val appVersion: String
    val isDarkTheme: Boolean
    val isDebugBuild: Boolean
    val isAnalyticsEnabled: Boolean
    val isPremium: Boolean
    val teaserListConfig: TeaserListConfig
    val isOfflineModeEnabled: Boolean
    val feedUrl: String
    val maxTags: Int
    val isTagsEnabled: Boolean
    val searchHint: String
    val featuredTags: Array<String>
    val isNotificationsEnabled: Boolean
    val isFirstLaunch: Boolean
    /**
     * The getter annotation lets lint check that this Int is used as a drawable resource ID.
     */
    val logoResId: Int
        @DrawableRes get
    val platform: String
    val baseUrl: String
    val apiUrl: String
    val imageBaseUrl: String
    val shareUrl: String
    val privacyPolicyUrl: String
    val imprintUrl: String
    val termsUrl: String
    val supportEmail: String
    val storeUrl: String
    val userAgent: String
    val adUnitId: String
    val trackingId: String
    val deepLinkScheme: String
    val defaultSection: String
    val languageCode: String
    val packageName: String

    fun getCountryCode(): String

    /**
     * As a data class, this plain value holder gets equals, hashCode and copy for its five Int
     * settings.
     */
    data class TeaserListConfig(
        val spanCount: Int,
        val spanSizeLarge: Int,
        val spanSizeSmall: Int,
        val popularTagsPosition: Int,
        val popularTagsSize: Int
    )
}
