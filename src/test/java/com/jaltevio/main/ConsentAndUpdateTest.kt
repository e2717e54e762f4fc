/*
 * Robolectric tests of the consent form that a launch shows, of consent updates sent through
 * ConsentManager, and of update results coming back to the activity. The form is found through
 * consentDialog(). stopFeed also uproots every Timber tree, so a tree planted in one test does not
 * go on logging in the tests that follow.
 */
package com.jaltevio.main

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.jaltevio.main.AppTestSupport.launch
import com.jaltevio.main.AppTestSupport.visibleTexts
import com.jaltevio.main.AppTestSupport.waitUntil
import consent.ConsentEvent
import consent.ConsentManager
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ConsentAndUpdateTest {

    @Before
    fun startFeed() = AppTestSupport.startFeed()

    @After
    fun stopFeed() {
        AppTestSupport.stopFeed()
        Timber.uprootAll()
    }

    /**
     * Returns the latest dialog only if it is still showing and contains "Your privacy", and null
     * otherwise. If the latest dialog is some other dialog type, the cast throws.
     */
    private fun consentDialog() = (ShadowDialog.getLatestDialog() as AlertDialog?)
        ?.takeIf { it.isShowing && "Your privacy" in visibleTexts(it.window!!.decorView) }

    @Test
    fun theConsentFormShowsAtStartUntilConsentIsGiven() {
        launch()
        waitUntil { consentDialog() != null }
        consentDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // waitUntil is given a condition that is always true before absence is asserted.
        waitUntil { true }
        assertEquals(null, consentDialog())

        // A second launch is expected to show no form, because the consent given earlier is kept.
        launch()
        waitUntil { true }
        assertEquals(null, consentDialog())
    }

    @Test
    fun aConsentUpdateShowsTheFormAgain() {
        val activity = launch().get()
        waitUntil { consentDialog() != null }
        consentDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { consentDialog() == null }

        // The update runs in a coroutine of the activity's lifecycleScope. After consent has been
        // given, it is expected to bring the form back.
        activity.lifecycleScope.launch { ConsentManager.update(ConsentEvent.Update(true)) }
        waitUntil { consentDialog() != null }
    }

    @Test
    fun aCancelledUpdateReachesTheListener() {
        val logged = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logged += message
            }
        })
        val activity = launch().get()

        // Cancelled results for request codes 501 and 502 are expected to log these two messages
        // and leave the activity running.
        shadowOf(activity).callOnActivityResult(501, Activity.RESULT_CANCELED, null)
        shadowOf(activity).callOnActivityResult(502, Activity.RESULT_CANCELED, null)

        assertTrue("Update cancelled" in logged)
        assertTrue("Update denied" in logged)
        assertFalse(activity.isFinishing)
    }
}
