/*
 * Implements AppConfig by reading each setting once, at construction, from the app's resources and
 * the package manager. Every property is therefore a fixed value for the object's lifetime. Only
 * getCountryCode reads its resource again on each call.
 */
package app.config

import android.content.Context
import com.jaltevio.main.R

/**
 * The app's configuration, read from its settings in res/values/config.xml.
 */
class ResourceAppConfig(private val context: Context) : AppConfig {
    private val res = context.resources

    override val appName = res.getString(R.string.app_name)
    /**
     * versionName can be null in the package info; an empty string is used in that case.
     */
    override val appVersion: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    override val isDarkTheme = res.getBoolean(R.bool.config_dark_theme)
    override val isDebugBuild = res.getBoolean(R.bool.config_debug_build)
    override val isAnalyticsEnabled = res.getBoolean(R.bool.config_analytics_enabled)
    override val isPremium = res.getBoolean(R.bool.config_premium)
    /**
     * The integer array must hold at least five entries, which are mapped in order to the five
     * TeaserListConfig arguments. A shorter array throws ArrayIndexOutOfBoundsException at
     * construction, and any extra entries are ignored.
     */
    override val teaserListConfig = res.getIntArray(R.array.config_teaser_list).let {
        AppConfig.TeaserListConfig(it[0], it[1], it[2], it[3], it[4])
    }
    override val isOfflineModeEnabled = res.getBoolean(R.bool.config_offline_mode)
    override val feedUrl = res.getString(R.string.config_feed_url)
    override val maxTags = res.getInteger(R.integer.config_max_tags)
    override val isTagsEnabled = res.getBoolean(R.bool.config_tags_enabled)
    override val searchHint = res.getString(R.string.config_search_hint)
    override val featuredTags: Array<String> = res.getStringArray(R.array.config_featured_tags)
    override val isNotificationsEnabled = res.getBoolean(R.bool.config_notifications_enabled)
    /**
     * A boolean resource fixed at build time, not a record of whether the app has been launched
     * before.
     */
    override val isFirstLaunch = res.getBoolean(R.bool.config_first_launch)
    /**
     * Holds the drawable's resource id, not a loaded drawable; callers resolve it themselves.
     */
    override val logoResId = R.drawable.ic_logo
    override val platform = res.getString(R.string.config_platform)
    override val baseUrl = res.getString(R.string.config_base_url)
    override val apiUrl = res.getString(R.string.config_api_url)
    override val imageBaseUrl = res.getString(R.string.config_image_base_url)
    override val shareUrl = res.getString(R.string.config_share_url)
    override val privacyPolicyUrl = res.getString(R.string.config_privacy_policy_url)
    override val imprintUrl = res.getString(R.string.config_imprint_url)
    override val termsUrl = res.getString(R.string.config_terms_url)
    override val supportEmail = res.getString(R.string.config_support_email)
    override val storeUrl = res.getString(R.string.config_store_url)
    override val userAgent = res.getString(R.string.config_user_agent)
    override val adUnitId = res.getString(R.string.config_ad_unit_id)
    override val trackingId = res.getString(R.string.config_tracking_id)
    override val deepLinkScheme = res.getString(R.string.config_deep_link_scheme)
    override val defaultSection = res.getString(R.string.config_default_section)
    override val languageCode = res.getString(R.string.config_language_code)
    override val packageName: String = context.packageName

    /**
     * Unlike the properties, this value is read from the resources every time it is called.
     */
    override fun getCountryCode() = res.getString(R.string.config_country_code)
}
