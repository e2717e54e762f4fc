/*
 * Robolectric tests of the subscription bottom sheet. openPaywall() sends ShowPaywall to the
 * article wrapper, and the sheet is then found among the child fragments of the nav host. They
 * check how the sheet opens, the packages it lists, the carousel and its analytics events,
 * purchase outcomes, the privacy link and the mapping of purchase errors. Purchase outcomes come
 * from the app's BillingStandIn, which answers unpaid unless a test first calls answerPaid(). Each
 * test gets a freshly started feed and a new activity launched on the article pager.
 */
package com.jaltevio.main

import analytics.AnalyticsRepository
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import billing.BillingStandIn
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jaltevio.article.ui.wrapper.ArticleWrapperSideEffect
import com.jaltevio.main.AppTestSupport.launchPager
import com.jaltevio.main.AppTestSupport.navController
import com.jaltevio.main.AppTestSupport.visibleTexts
import com.jaltevio.main.AppTestSupport.waitUntil
import com.jaltevio.main.AppTestSupport.wrapper
import com.jaltevio.main.ui.main.MainActivity
import com.jaltevio.subscription.ui.SubscriptionDialogFragment
import com.jaltevio.subscription.ui.SubscriptionModel
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PurchasesErrorCode
import errors.PurchaseErrorMapper
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PaywallTest {

    private lateinit var activity: MainActivity
    /**
     * The application is cast to NewsApplication so that AnalyticsRepository and BillingStandIn
     * can be fetched with get<T>().
     */
    private val app get() = RuntimeEnvironment.getApplication() as NewsApplication

    @Before
    fun start() {
        AppTestSupport.startFeed()
        activity = launchPager()
    }

    @After
    fun stopFeed() = AppTestSupport.stopFeed()

    /**
     * Waits until the sheet exists and has a view, so callers can use requireView at once.
     */
    private fun openPaywall(): SubscriptionDialogFragment {
        wrapper(activity).handleSideEffect(ArticleWrapperSideEffect.ShowPaywall)
        waitUntil { sheet()?.view != null }
        return sheet()!!
    }

    /**
     * Null while no SubscriptionDialogFragment is a child of the nav host. The !! fails if the nav
     * host fragment itself is missing.
     */
    private fun sheet() = activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!
        .childFragmentManager.fragments.filterIsInstance<SubscriptionDialogFragment>().firstOrNull()

    private fun packages(sheet: SubscriptionDialogFragment) = sheet.requireView().requireViewById<LinearLayout>(R.id.llOfferingsContainter)

    @Test
    fun thePaywallOpensExpandedWithTheFirstPackageSelected() {
        val sheet = openPaywall()
        // The sheet container has the Material id design_bottom_sheet, and its behaviour is
        // expected to be fully expanded.
        val bottomSheet = sheet.requireDialog().findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(bottomSheet).state)

        val container = packages(sheet)
        // Each package adds its title and then its price, in offering order. The first one is
        // preselected.
        assertEquals(listOf("Premium monthly", "£4.99", "Premium yearly", "£49.99"), visibleTexts(container))
        assertTrue(container.getChildAt(0).isSelected)
        assertFalse(container.getChildAt(1).isSelected)
    }

    @Test
    fun noCurrentOfferingShowsTheProductNotAvailableError() {
        val sheet = openPaywall()
        // Offerings with no current offering is expected to show the not-available message.
        sheet.render(SubscriptionModel.OfferingsLoaded(Offerings(null, emptyMap())))
        assertTrue("This product is not available right now." in visibleTexts(sheet.requireView()))
    }

    @Test
    fun theCarouselPagesByItselfWrapsAndTracksPagesAndClose() {
        val sheet = openPaywall()
        val pager = sheet.requireView().requireViewById<ViewPager2>(R.id.viewPager)
        // Moving the main looper on by 5 seconds is expected to advance the carousel by one page,
        // from 0 to 1.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(1, pager.currentItem)

        // From item 5, the next automatic step is expected to wrap back to 0.
        pager.setCurrentItem(5, false)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(0, pager.currentItem)

        sheet.requireView().requireViewById<Button>(R.id.btnClose).performClick()
        // Events are (name, Bundle) pairs. Three are expected in this order of trigger values, and
        // the close button adds "subscription_close" as the last.
        val events = app.get<AnalyticsRepository>().events
        assertEquals(
            listOf("exclusive_offers", "news_digest", "news_digest"),
            events.map { it.second.getString("trigger") }
        )
        assertEquals("subscription_close", events.last().first)
    }

    @Test
    fun anUnpaidPurchaseShowsTheMappedError() {
        val sheet = openPaywall()
        // The purchase goes to BillingStandIn, which answers PaymentPendingError unless
        // answerPaid() was called. That code is expected to map to this message with a Dismiss
        // button.
        sheet.requireView().requireViewById<Button>(R.id.btnSubscribe).performClick()
        waitUntil { true }

        val texts = visibleTexts(sheet.requireView())
        assertTrue("The payment did not go through. Please try again." in texts)
        assertTrue("Dismiss" in texts)
    }

    @Test
    fun aPaidPurchaseWelcomesAndUpdatesConsentAndLiftsThePaywall() {
        // Must be called before the purchase, because purchase() reads the flag when it is called.
        app.get<BillingStandIn>().answerPaid()
        val sheet = openPaywall()
        // Counts the AlertDialogs showing. A further one after the purchase is taken as the
        // consent form shown again.
        val consentForms = { ShadowDialog.getShownDialogs().count { it is AlertDialog && it.isShowing } }
        val formsBefore = consentForms()
        sheet.requireView().requireViewById<Button>(R.id.btnSubscribe).performClick()
        waitUntil { "Welcome to Premium" in visibleTexts(sheet.requireView()) }
        waitUntil { consentForms() > formsBefore }

        sheet.dismiss()
        // Page 2 opens the paywall when nothing has been bought (see
        // aPremiumArticleOpensThePaywall). After the purchase, it is expected to show its article
        // and stay on articleWrapper.
        activity.requireViewById<ViewPager2>(R.id.vpArticleDetail).currentItem = 2
        waitUntil { "Inside the port deal" in visibleTexts(activity.window.decorView) }
        assertEquals(R.id.articleWrapper, navController(activity).currentDestination?.id)
    }

    @Test
    fun thePrivacyLinkOpensThePrivacyPolicyAndClosesTheSheet() {
        val sheet = openPaywall()
        val terms = sheet.requireView().requireViewById<TextView>(R.id.tvSubscriptionTerms)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).single().onClick(terms)
        waitUntil { navController(activity).currentDestination?.id == R.id.webContent }
        waitUntil { "https://news.jaltevio.com/privacy" in visibleTexts(activity.window.decorView) }
        assertEquals(null, sheet())
    }

    @Test
    fun aPremiumArticleOpensThePaywall() {
        // Page 2 is expected to be a premium article, so showing it routes to the paywall
        // destination.
        activity.requireViewById<ViewPager2>(R.id.vpArticleDetail).currentItem = 2
        waitUntil { navController(activity).currentDestination?.id == R.id.paywall }
    }

    @Test
    fun purchaseErrorsMapToTheirMessages() {
        val resources = activity.resources
        // Each error code maps to a title and a message read from the activity's resources.
        assertEquals("Purchase cancelled", PurchaseErrorMapper.map(PurchasesErrorCode.PurchaseCancelledError, resources).title)
        assertEquals("Check your connection and try again.", PurchaseErrorMapper.map(PurchasesErrorCode.NetworkError, resources).message)
        assertEquals("You already have this subscription.", PurchaseErrorMapper.map(PurchasesErrorCode.ProductAlreadyPurchasedError, resources).message)
    }
}
