/*
 * Navigation handed off from an activity: an external link, an article by URL, the main screen or
 * a deep link; openCustomTab uses openExternalLink as its fallback.
 */
package navigation

import android.app.Activity
import android.net.Uri

interface ExternalNavigator {
    fun openExternalLink(activity: Activity, url: String)
    fun openArticle(activity: Activity, url: String)
    fun openMain(activity: Activity)
    fun openDeepLink(activity: Activity, uri: Uri)
}
