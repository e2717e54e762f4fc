/*
 * Wraps the Chartbeat SDK's static Tracker. Construction sets up the tracker with the configured
 * account and domain, so an instance must exist before any tracking call. Article views are
 * tracked under the article URL itself. Bookmarks and topic screens get https view ids built on
 * appDomain. Every method logs its arguments before forwarding to Tracker.
 */
package app.analytics

import android.content.Context
import android.net.Uri
import com.chartbeat.androidsdk.Tracker
import logging.Logger
import settings.TrackerConfig

class ChartbeatTracker(
    private val context: Context,
    config: TrackerConfig,
    private val appDomain: String,
) {
    init {
        Logger.log("Initialising Chartbeat")
        Tracker.setupTracker(config.accountId, config.domain, context)
        // The app referrer is set to an empty string at startup; trackPushNotification sets a push
        // referrer separately.
        Tracker.setAppReferrer("")
    }

    private fun buildViewIdUri(path: String) = Uri.Builder()
        .scheme("https")
        .authority(appDomain)
        .path(path)

    private fun buildBookmarksViewId() = buildViewIdUri("/nativeapp/bookmarks")
        .build()
        .toString()

    /**
     * For topicKey "sport" this yields an https URL on appDomain with path
     * /nativeapp/section/sport; appendPath encodes characters that are not allowed in a path
     * segment.
     */
    private fun buildSectionViewId(topicKey: String) = buildViewIdUri("/nativeapp/section/")
        .appendPath(topicKey)
        .build()
        .toString()

    fun trackArticleClosed(articleUrl: String) {
        Logger.log("trackArticleClosed: $articleUrl")
        Tracker.userLeftView(articleUrl)
    }

    fun trackArticleOpened(
        articleUrl: String,
        articleTitle: String,
        authors: String,
        topicKey: String,
    ) {
        Logger.log("trackArticleOpened: $articleUrl, $articleTitle, $topicKey, $authors")
        Tracker.trackView(context, articleUrl, articleTitle)
        // Sections and authors are set after each article view; trackTopicOpened sets both to
        // empty strings after its own view.
        Tracker.setSections(topicKey)
        Tracker.setAuthors(authors)
    }

    fun trackBookmarksOpened() {
        Logger.log("trackBookmarksOpened: ${buildBookmarksViewId()}")
        Tracker.trackView(context, buildBookmarksViewId(), "Bookmarks - App")
    }

    fun trackPushNotification(token: String) {
        Logger.log("trackPushNotification: $token")
        Tracker.setPushReferrer(token)
    }

    fun trackTopicOpened(
        topicKey: String,
        topicName: String,
    ) {
        Logger.log("trackTopicOpened: ${buildSectionViewId(topicKey)}, $topicName")
        // The view id is built again here, giving the same string that was logged; the title gets
        // the suffix " - App".
        Tracker.trackView(context, buildSectionViewId(topicKey), "$topicName - App")
        // A topic page carries no sections or authors of its own
        Tracker.setSections("")
        Tracker.setAuthors("")
    }

    fun trackUserAuthentication(authenticated: Boolean) {
        Logger.log("trackUserAuthentication: $authenticated")
        // A single flag chooses between the logged-in and the anonymous state; there is no third
        // state.
        if (authenticated)
            Tracker.setUserLoggedIn()
        else
            Tracker.setUserAnonymous()
    }

    fun trackUserInteraction() {
        Logger.log("trackUserInteraction")
        Tracker.userInteracted()
    }
}
