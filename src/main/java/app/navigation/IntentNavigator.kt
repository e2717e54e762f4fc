/*
 * Implements ExternalNavigator by building explicit intents for MainActivity or
 * ExternalLinkActivity and starting them from the given activity. openExternalLink and openMain go
 * through startWithTransition, which replaces the default animation with the system fade.
 * openArticle and openDeepLink start through ContextCompat with no options bundle, so they keep
 * the default animation.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import com.jaltevio.main.ui.external.ExternalLinkActivity
import com.jaltevio.main.ui.main.MainActivity
import navigation.ExternalNavigator

class IntentNavigator : ExternalNavigator {

    override fun openExternalLink(activity: Activity, url: String) {
        activity.startWithTransition(ExternalLinkActivity.createIntent(url, activity))
    }

    override fun openArticle(activity: Activity, url: String) {
        val myLaunchIntent = Intent(
            Intent.ACTION_VIEW,
            null,
            activity,
            MainActivity::class.java
        )
        // The url argument travels under the "articleID" extra key, so the receiving activity must
        // read that key to get it.
        myLaunchIntent.putExtra("articleID", url)
        ContextCompat.startActivity(activity, myLaunchIntent, null)
    }

    override fun openMain(activity: Activity) {
        val myLaunchIntent = Intent(
            activity,
            MainActivity::class.java
        )

        activity.startWithTransition(myLaunchIntent)
    }

    override fun openDeepLink(activity: Activity, uri: Uri) {
        val myLaunchIntent = Intent(
            Intent.ACTION_VIEW,
            uri,
            activity,
            MainActivity::class.java
        )
        ContextCompat.startActivity(activity, myLaunchIntent, null)
    }

    private fun Activity.startWithTransition(intent: Intent) {
        startActivity(intent)
        // This must come right after startActivity, so that the fade applies to the transition
        // just started.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

}
