/*
 * Builds an Android Bundle of analytics parameters by copying a base Bundle and adding string
 * entries clipped to length limits. putEntry clips the key to 40 characters and the value to 100.
 * The named setters use fixed keys and clip only the value, through putSanitizedEntry. The
 * companion offers the same clipping as sanitizeKey and sanitizeValue, so other classes apply
 * identical limits. Null or empty input is stored as a placeholder, never as null.
 */
package app.analytics

import android.os.Bundle

class ArticleAnalyticsBundle(baseData: Bundle) {
    /**
     * The copy constructor gives this object its own Bundle, so later puts leave the caller's
     * baseData unchanged.
     */
    val bundle = Bundle(baseData)

    fun putEntry(key: String, value: String?) {
        // A 50-character key is stored under its first 40 characters, so two keys sharing those 40
        // characters overwrite each other. An empty key is stored under the placeholder text.
        bundle.putString(key.truncate(40), value.truncate(100))
    }

    /**
     * The keys passed in by the setters below are literals under 40 characters, so only the value
     * needs clipping.
     */
    private fun putSanitizedEntry(key: String, value: String?) {
        bundle.putString(key, value.truncate(100))
    }

    fun setVideoPlayer(value: String?) {
        putSanitizedEntry("videoPlayer", value)
    }

    fun setVideoTitle(value: String?) {
        putSanitizedEntry("videoTitle", value)
    }

    fun setAllTags(value: String?) {
        putSanitizedEntry("allTags", value)
    }

    fun setArticleId(value: String?) {
        putSanitizedEntry("articleId", value)
    }

    fun setArticleViewMode(value: String?) {
        putSanitizedEntry("articleViewMode", value)
    }

    fun setAuthorName(value: String?) {
        putSanitizedEntry("authorName", value)
    }

    fun setSection(value: String?) {
        putSanitizedEntry("section", value)
    }

    fun setHeadline(value: String?) {
        putSanitizedEntry("headline", value)
    }

    fun setInAppBrowserLaunch(value: String?) {
        putSanitizedEntry("inAppBrowserLaunch", value)
    }

    fun setObjectType(value: String?) {
        putSanitizedEntry("objectType", value)
    }

    fun setPageName(value: String?) {
        putSanitizedEntry("pageName", value)
    }

    fun setPlayerPlacement(value: String?) {
        putSanitizedEntry("playerPlacement", value)
    }

    fun setPrimaryTag(value: String?) {
        putSanitizedEntry("primaryTag", value)
    }

    fun setPublishDate(value: String?) {
        putSanitizedEntry("publishDate", value)
    }

    fun setVideoAdStart(value: String?) {
        putSanitizedEntry("videoAdStart", value)
    }

    fun setVideoContentComplete(value: String?) {
        putSanitizedEntry("videoContentComplete", value)
    }

    fun setVideoContentDuration(value: String?) {
        putSanitizedEntry("videoContentDuration", value)
    }

    fun setVideoContentStart(value: String?) {
        putSanitizedEntry("videoContentStart", value)
    }

    fun setVideoDuration(value: String?) {
        putSanitizedEntry("videoDuration", value)
    }

    fun setVideoError(value: String?) {
        putSanitizedEntry("videoError", value)
    }

    fun setVideoErrorMessage(value: String?) {
        putSanitizedEntry("videoErrorMessage", value)
    }

    fun setVideoId(value: String?) {
        putSanitizedEntry("videoId", value)
    }

    fun setVideoInitiate(value: String?) {
        putSanitizedEntry("videoInitiate", value)
    }

    fun setVideoInitiateMethod(value: String?) {
        putSanitizedEntry("videoInitiateMethod", value)
    }

    fun setVideoLoad(value: String?) {
        putSanitizedEntry("videoLoad", value)
    }

    companion object {
        fun sanitizeKey(key: String?) = key.truncate(40)

        fun sanitizeValue(value: String?) = value.truncate(100)

        // Missing values get a placeholder, long ones are cut to maxLength
        private fun String?.truncate(maxLength: Int): String {
            // Null and "" both take this branch, so an empty string can never be stored as a value
            // or key.
            if (this.isNullOrEmpty()) {
                return "NOT-SET-IN-APP"
            }
            // With maxLength 100, a 150-character value keeps its first 100 characters, and a
            // value of exactly 100 is returned unchanged.
            return if (length > maxLength) substring(0, maxLength) else this
        }
    }
}
