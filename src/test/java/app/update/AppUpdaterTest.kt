/*
 * Checks how PlayAppUpdater passes activity results to its listener, on a Robolectric activity
 * with no Play Store.
 */
package app.update

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {

    private val calls = mutableListOf<String>()
    private val listener = object : AppUpdater.AppUpdateListener {
        override fun onUpdateCancelled() { calls += "cancelled" }
        override fun onUpdateDenied() { calls += "denied" }
        override fun onUpdateDownloaded() { calls += "downloaded" }
        override fun onProgressUpdate(bytesDownloaded: Long, totalBytesToDownload: Long) { calls += "progress" }
    }

    @Test
    fun cancelledPromptsReachTheListenerByUpdateType() {
        val updater = AppUpdater.PlayAppUpdater(Robolectric.buildActivity(Activity::class.java).setup().get())
        updater.setListener(listener)
        // No Play Store here: the check fails and is only logged
        updater.checkForUpdate()
        // Lets the failing update check finish first; as the final assertion shows, it adds no
        // call to the listener.
        ShadowLooper.idleMainLooper()

        // 501 with a cancel reports cancelled and 502 with a cancel reports denied; 502 with OK
        // and an unknown code such as 7 report nothing, so exactly two calls are recorded, in that
        // order.
        updater.onActivityResult(501, Activity.RESULT_CANCELED)
        updater.onActivityResult(502, Activity.RESULT_CANCELED)
        updater.onActivityResult(502, Activity.RESULT_OK)
        updater.onActivityResult(7, Activity.RESULT_CANCELED)

        assertEquals(listOf("cancelled", "denied"), calls)
    }
}
