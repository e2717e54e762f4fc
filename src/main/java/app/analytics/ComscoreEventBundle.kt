/*
 * Holds a Bundle of Comscore event labels. It is seeded with owner site, application name and two
 * fixed labels, then filled through setters. Owner site, application name, app uid and previous
 * page are limited by ArticleAnalyticsBundle's 100-character rule. userLoginRadiusId is stored as
 * given, including null.
 */
package app.analytics

import android.os.Bundle
import util.BooleanFormatter

class ComscoreEventBundle(
    ownerSite: String,
    applicationName: String,
) {
    val bundle: Bundle

    init {
        // 8 is only an initial capacity hint; the Bundle grows if more keys are added.
        bundle = Bundle(8)
        bundle.putString("ownerSite", ArticleAnalyticsBundle.sanitizeValue(ownerSite))
        bundle.putString("applicationName", ArticleAnalyticsBundle.sanitizeValue(applicationName))
        bundle.putString("platform", "NativeApp")
        bundle.putString("publishingCompany", "MGN2")
    }

    /**
     * Writes through putValue lock on this instance, but the init writes and direct reads of
     * bundle take no lock.
     */
    @Synchronized
    fun putValue(key: String, value: String?) {
        bundle.putString(key, value)
    }

    fun setUserLoginRadiusId(value: String?) {
        putValue("userLoginRadiusId", value)
    }

    fun setNativeAppUid(value: String?) {
        putValue("nativeAppUid", ArticleAnalyticsBundle.sanitizeValue(value))
    }

    fun setPreviousPage(value: String?) {
        putValue("previousPage", ArticleAnalyticsBundle.sanitizeValue(value))
    }

    fun setUserLoggedIn(loggedIn: Boolean) {
        putValue("userLoggedIn", BooleanFormatter.format(loggedIn).toString())
    }
}
