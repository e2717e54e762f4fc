/*
 * Binds at most once to the browser that offers custom tabs, warms it up and keeps the session it
 * creates, handing it out through getSession. unbindService drops both the connection and the
 * session, so a later bindService binds afresh. openCustomTab checks for such a browser at the
 * moment of opening and otherwise hands the link to the ExternalNavigator.
 */
package customtabs

import android.app.Activity
import android.content.ComponentName
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import navigation.ExternalNavigator

/**
 * Keeps a connection to the browser's custom tabs service, for a warmed-up session.
 */
class CustomTabsManager {
    private var session: CustomTabsSession? = null
    private var connection: CustomTabsServiceConnection? = null

    fun bindService(activity: Activity) {
        // A repeat call while bound does nothing, so only one connection is ever held.
        if (connection != null) return
        // With no browser offering custom tabs, nothing is bound and the session stays null.
        val packageName = CustomTabsClient.getPackageName(activity, null) ?: return
        val serviceConnection = object : CustomTabsServiceConnection() {
            // The session arrives asynchronously; until this runs, getSession returns null.
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0)
                session = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                session = null
            }
        }
        // The connection is kept only when binding succeeded, so unbindService only ever unbinds a
        // connection that was bound.
        if (CustomTabsClient.bindCustomTabsService(activity, packageName, serviceConnection)) {
            connection = serviceConnection
        }
    }

    fun unbindService(activity: Activity) {
        connection?.let { activity.unbindService(it) }
        connection = null
        session = null
    }

    /**
     * Null before the service connects, after it disconnects and after unbindService.
     */
    fun getSession(): CustomTabsSession? = session

    companion object {
        /**
         * Opens the uri in a custom tab, or through the fallback when no browser offers them.
         */
        fun openCustomTab(activity: Activity, intent: CustomTabsIntent, uri: Uri, fallback: ExternalNavigator) {
            if (CustomTabsClient.getPackageName(activity, null) != null) {
                intent.launchUrl(activity, uri)
            } else {
                fallback.openExternalLink(activity, uri.toString())
            }
        }
    }
}
