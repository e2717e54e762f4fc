/*
 * Robolectric tests of how MainActivity starts. A plain launch pages through the default section.
 * An articleID extra opens a single article. A browsable deep link is resolved to MainActivity and
 * opens the linked article. A launch with the feed stopped shows the network error. The feed is
 * started before each test and stopped after it.
 */
package com.jaltevio.main

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.jaltevio.main.AppTestSupport.launch
import com.jaltevio.main.AppTestSupport.visibleTexts
import com.jaltevio.main.AppTestSupport.waitUntil
import com.jaltevio.main.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun startFeed() = AppTestSupport.startFeed()

    @After
    fun stopFeed() = AppTestSupport.stopFeed()

    @Test
    fun startPagesThroughTheDefaultSection() {
        val activity = launch().get()
        // findViewById may give null right after launch, so the wait treats a missing pager or
        // adapter as zero items.
        waitUntil { (activity.findViewById<ViewPager2>(R.id.vpArticleDetail)?.adapter?.itemCount ?: 0) > 0 }
        val pager = activity.requireViewById<ViewPager2>(R.id.vpArticleDetail)

        assertEquals(3, pager.adapter!!.itemCount)
        // Three articles are expected, and the count label shows the same number.
        assertEquals("3", activity.requireViewById<TextView>(R.id.tvArticleDetailCount).text.toString())
        assertTrue("Harbour bridge reopens after repairs" in visibleTexts(pager))

        pager.currentItem = 1
        waitUntil { "Council votes on next year's budget" in visibleTexts(pager) }
    }

    @Test
    fun anArticleUrlOpensThatArticle() {
        // The articleID extra carries a full article URL, not a bare id.
        val intent = Intent(Intent.ACTION_VIEW).putExtra("articleID", "https://news.jaltevio.com/sport/derby-ends-level")
        val activity = launch(intent).get()
        // A single article is shown in flArticleDetailSingle, with the pager and the index button
        // hidden.
        waitUntil { activity.findViewById<View>(R.id.flArticleDetailSingle)?.isShown == true }

        waitUntil { "Derby ends level" in visibleTexts(activity.findViewById(R.id.flArticleDetailSingle)) }
        assertFalse(activity.requireViewById<View>(R.id.vpArticleDetail).isShown)
        assertFalse(activity.requireViewById<View>(R.id.fabIndex).isShown)
    }

    @Test
    fun aDeepLinkOpensTheArticleAtItsWebAddress() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("jaltevio://news.jaltevio.com/news/inside-the-port-deal"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Checks the manifest first: the deep link's scheme with the BROWSABLE category must
        // resolve to MainActivity.
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!
        assertEquals(MainActivity::class.java.name, resolved.activityInfo.name)
        val activity = launch(link).get()
        waitUntil { "Inside the port deal" in visibleTexts(activity.window.decorView) }
    }

    @Test
    fun aSectionThatCannotBeLoadedShowsTheNetworkError() {
        // Stopping the feed before launch makes the section load fail.
        AppTestSupport.stopFeed()
        val activity = launch().get()
        waitUntil { "The articles could not be loaded." in visibleTexts(activity.window.decorView) }
    }
}
