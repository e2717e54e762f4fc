/*
 * Robolectric tests that drive the article pager of MainActivity, opened by launchPager. They
 * click bottom-toolbar items, dialog buttons and content views, then check started intents,
 * navigation destinations, stored preferences and the texts on screen. JUnit runs start() before
 * each test, so every test gets a freshly started feed and a new activity, and stopFeed() runs
 * after it. The ids, headlines and URLs asserted here are what the tests expect the first article
 * of that feed to carry, with id "1001" on page 0. The checks that wait on UI work all go through
 * waitUntil.
 */
package com.jaltevio.main

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.state.UiState
import com.jaltevio.article.ui.comments.VfCommentsFragment
import com.jaltevio.article.ui.wrapper.ArticleWrapperSideEffect
import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.main.AppTestSupport.click
import com.jaltevio.main.AppTestSupport.launchPager
import com.jaltevio.main.AppTestSupport.navController
import com.jaltevio.main.AppTestSupport.visibleTexts
import com.jaltevio.main.AppTestSupport.waitUntil
import com.jaltevio.main.AppTestSupport.wrapper
import com.jaltevio.main.ui.external.ExternalLinkActivity
import com.jaltevio.main.ui.main.MainActivity
import com.mardous.discreteseekbar.DiscreteSeekBar
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.UserPrefManager

@RunWith(RobolectricTestRunner::class)
class ArticleScreenTest {

    private lateinit var activity: MainActivity

    @Before
    fun start() {
        AppTestSupport.startFeed()
        activity = launchPager()
    }

    @After
    fun stopFeed() = AppTestSupport.stopFeed()

    /**
     * requireViewById throws if the id is missing, so a renamed toolbar item fails at lookup
     * rather than at a later assertion.
     */
    private fun item(id: Int) = activity.requireViewById<TextView>(id)

    private fun screenTexts() = visibleTexts(activity.window.decorView)

    /**
     * The cast fails with an exception if no dialog has been shown yet or if the latest one is not
     * an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * A new manager is built on each call, and the tests only call it after the UI change they
     * wait for.
     */
    private fun prefs() = UserPrefManager(RuntimeEnvironment.getApplication())

    @Test
    fun shareOffersTheArticlesHeadlineAndUrl() {
        click(item(R.id.article_detail_bottom_toolbar_share))

        // The share button is expected to start a chooser. The intent that carries the text sits
        // inside it under EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The getParcelableExtra(String) overload is deprecated from API 33, hence the
        // suppression.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The expected text is the headline, then a newline, then the article URL.
        assertEquals(
            "Harbour bridge reopens after repairs\nhttps://news.jaltevio.com/news/harbour-bridge-reopens",
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun bookmarkSignsInFirstThenTogglesAndKeepsTheBookmark() {
        click(item(R.id.article_detail_bottom_toolbar_bookmarks))
        // The first tap on bookmark is expected to ask for sign-in, and the positive button
        // accepts it. The bookmark should then be stored under the article id "1001".
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { "Article bookmarked" in screenTexts() }
        assertEquals("Bookmarked", item(R.id.article_detail_bottom_toolbar_bookmarks).text.toString())
        assertTrue(prefs().isBookmarked("1001"))

        // The second tap clicks no dialog at all: once signed in, bookmark toggles straight off.
        click(item(R.id.article_detail_bottom_toolbar_bookmarks))
        waitUntil { "Bookmark removed" in screenTexts() }
        assertFalse(prefs().isBookmarked("1001"))
    }

    @Test
    fun cancelledSignInShowsTheAuthErrorAndKeepsNoBookmark() {
        click(item(R.id.article_detail_bottom_toolbar_bookmarks))
        // The negative button declines sign-in. The test expects the auth error text and no stored
        // bookmark.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { "Signing in failed." in screenTexts() }
        assertFalse(prefs().isBookmarked("1001"))
    }

    @Test
    fun textSizePreviewsSavesRestoresAndResets() {
        // The lambda looks the headline up again on every call, so it always reads the size of the
        // view currently in the pager.
        val headline = { activity.requireViewById<ViewPager2>(R.id.vpArticleDetail).findViewById<TextView>(R.id.tvArticleHeadline)!!.textSize }
        val defaultSize = headline()
        // Opens the resize dialog and moves its seek bar before any button is pressed, so the
        // preview can be seen while the dialog is still open.
        fun openWithProgress(progress: Int): AlertDialog {
            click(item(R.id.article_detail_bottom_toolbar_text_resize))
            return latestDialog().apply { requireViewById<DiscreteSeekBar>(R.id.text_size_seekbar).progress = progress }
        }

        // Saving at progress 8 is expected to grow the headline and store a font scale of 1.6.
        openWithProgress(8).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { headline() > defaultSize }
        assertEquals(1.6f, prefs().fontScale, 0.001f)

        // Progress 0 shrinks the headline as a preview. Cancelling must bring back the saved 1.6
        // size and leave the preference at 1.6, so moving the seek bar alone saves nothing.
        val dialog = openWithProgress(0)
        waitUntil { headline() < defaultSize }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { headline() > defaultSize }
        assertEquals(1.6f, prefs().fontScale, 0.001f)

        // Whatever the progress (here 4), the neutral button is expected to bring the default size
        // back and store 1.
        openWithProgress(4).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitUntil { headline() == defaultSize }
        assertEquals(1f, prefs().fontScale, 0.001f)
    }

    @Test
    fun commentsOpenTheArticlesCommentsPage() {
        click(item(R.id.article_detail_bottom_toolbar_comments))
        // The comments URL is built from the article URL with a vf_source query of the article id
        // and a #comments fragment.
        waitUntil { navController(activity).currentDestination?.id == R.id.comments }

        assertEquals(
            "https://news.jaltevio.com/news/harbour-bridge-reopens?vf_source=1001#comments",
            navController(activity).currentBackStackEntry!!.arguments!!.getString("commentsUrl")
        )
    }

    @Test
    fun closingCommentsOfTheSingleArticleFlowClosesTheArticleToo() {
        val article = ArticleUi("1003", "https://news.jaltevio.com/news/inside-the-port-deal", "Inside the port deal", "jaltevio")
        // With this destination the flow is expected to land directly on the comments page.
        activity.navigateTo(com.jaltevio.navigation.FlowDestination.ArticleDetail(article, true, 0))
        waitUntil { navController(activity).currentDestination?.id == R.id.comments }

        // One back press must pop the comments together with the article entry, leaving
        // articleWrapper with nothing below it.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { navController(activity).previousBackStackEntry == null }
        assertEquals(R.id.articleWrapper, navController(activity).currentDestination?.id)
    }

    @Test
    fun commentsUrlNeedsAWebAddressAndAnId() {
        // buildCommentsUrl returns a Result. A non-web scheme fails, and so does a blank id.
        assertTrue(VfCommentsFragment.buildCommentsUrl("1", "ftp://news.jaltevio.com/a").isFailure)
        assertTrue(VfCommentsFragment.buildCommentsUrl(" ", "https://news.jaltevio.com/a").isFailure)
    }

    @Test
    fun aLoadedArticleSetsItsItemsToolbarAndBottomAd() {
        val ad = activity.requireViewById<View>(R.id.flArticleDetailAd)
        // The bottom ad is expected to be pinned to the parent's bottom with no top constraint.
        assertEquals(listOf("Ad"), visibleTexts(ad))
        val params = ad.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.bottomToBottom)
        assertEquals(ConstraintLayout.LayoutParams.UNSET, params.topToTop)
        assertNotNull(activity.requireViewById<View>(R.id.tbArticleDetail).background)

        // Counts the coroutines currently running as children of the wrapper's lifecycleScope job.
        val coroutines = { wrapper(activity).lifecycleScope.coroutineContext.job.children.count() }
        val before = coroutines()
        activity.requireViewById<ViewPager2>(R.id.vpArticleDetail).currentItem = 1
        // Page 1 is expected to hide the comments button while keeping share visible.
        waitUntil { !item(R.id.article_detail_bottom_toolbar_comments).isShown }
        assertTrue(item(R.id.article_detail_bottom_toolbar_share).isShown)
        // The new page's items replace the earlier click collector, not add to it
        assertEquals(before, coroutines())
    }

    @Test
    fun followingAnAuthorReloadsThePage() {
        val pager = activity.requireViewById<ViewPager2>(R.id.vpArticleDetail)
        // Tapping the authors line opens a dialog that lists the authors in llAuthors. Its first
        // entry is clicked to follow that author.
        click(pager.findViewById<View>(R.id.tvArticleAuthors)!!)
        ShadowDialog.getLatestDialog().requireViewById<LinearLayout>(R.id.llAuthors).getChildAt(0).performClick()

        waitUntil { "You follow this author now" in screenTexts() }
        // After the reload, the author's line on the page is expected to carry a "(followed)"
        // suffix.
        assertTrue("Mara Lind (followed)" in visibleTexts(pager))
    }

    @Test
    fun videoContentOpensTheFullScreenVideoUnlessOffline() {
        val pager = activity.requireViewById<ViewPager2>(R.id.vpArticleDetail)
        // The video is expected to be the second child of the article content.
        val video = { pager.findViewById<LinearLayout>(R.id.llArticleContent)!!.getChildAt(1) }
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        @Suppress("DEPRECATION")
        val online = connectivity.activeNetworkInfo
        // With no active network, the tap is expected to show the offline message and stay on
        // articleWrapper.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click(video())
        waitUntil { "You are offline." in screenTexts() }
        assertEquals(R.id.articleWrapper, navController(activity).currentDestination?.id)

        shadowOf(connectivity).setActiveNetworkInfo(online)
        click(video())
        waitUntil { navController(activity).currentDestination?.id == R.id.fullScreenVideo }
        waitUntil { "Watch: the first cars cross" in screenTexts() }
    }

    @Test
    fun linksOpenOutsideAndArticlesInTheApp() {
        val content = activity.requireViewById<ViewPager2>(R.id.vpArticleDetail).findViewById<LinearLayout>(R.id.llArticleContent)!!
        // Child 3 is expected to be an outside link, which starts ExternalLinkActivity with the
        // address in the "url" extra.
        content.getChildAt(3).performClick()
        val external = shadowOf(activity).nextStartedActivity
        assertEquals(ExternalLinkActivity::class.java.name, external.component!!.className)
        assertEquals("https://harbour.example.org/works", external.getStringExtra("url"))

        content.getChildAt(2).performClick()
        // Child 2 is expected to be an in-app article, which pushes a new back-stack entry and
        // shows that article.
        waitUntil { navController(activity).previousBackStackEntry != null && "Derby ends level" in screenTexts() }
    }

    @Test
    fun statesShowTheirDialogsAndBackSendsTheScrollPosition() {
        val fragment = wrapper(activity)
        // An initial loading state is expected to show the sign-in-to-read dialog. The dialog is
        // dismissed so that it does not hide the progress dialog checked next.
        fragment.handleSideEffect(ArticleWrapperSideEffect.ShowUiState(UiState.Loading.Initial))
        waitUntil { "Please sign in to read this article." in visibleTexts(latestDialog().window!!.decorView) }
        latestDialog().dismiss()
        // ShowProgress and HideProgress are checked through whichever dialog was shown last.
        fragment.handleSideEffect(ArticleWrapperSideEffect.ShowProgress)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        fragment.handleSideEffect(ArticleWrapperSideEffect.HideProgress)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        activity.requireViewById<ViewPager2>(R.id.vpArticleDetail).currentItem = 2
        // Starts at -1, so the wait passes only once a result carrying page 2 has arrived.
        var position = -1
        activity.supportFragmentManager.setFragmentResultListener("scrollPositionRequest", activity) { _, bundle ->
            position = bundle.getInt("scrollPositionFromArticleDetail")
        }
        // Back from page 2 is expected to send 2 under "scrollPositionFromArticleDetail" and
        // finish the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { position == 2 }
        assertTrue(activity.isFinishing)
    }
}
