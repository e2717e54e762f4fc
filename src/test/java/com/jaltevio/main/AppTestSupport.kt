package com.jaltevio.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.navigation.fragment.NavHostFragment
import com.jaltevio.article.ui.wrapper.ArticleWrapperFragment
import com.jaltevio.main.ui.main.MainActivity
import feedserver.FeedServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the app as its host does: the feed stand-in on this machine, then MainActivity.
 */
object AppTestSupport {
    private const val FEED_PORT = 8765
    private var feedServer: FeedServer? = null

    fun startFeed() {
        if (feedServer == null) feedServer = FeedServer().apply { start(FEED_PORT) }
    }

    fun stopFeed() {
        feedServer?.stop()
        feedServer = null
    }

    fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        val launchIntent = intent ?: Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        launchIntent.setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, launchIntent).setup()
    }

    /**
     * Runs the main looper, while the app's background work goes on, until condition holds.
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }

    /**
     * Starts the app on the default section and waits for its first page and bottom toolbar.
     */
    fun launchPager(): MainActivity {
        val activity = launch().get()
        waitUntil { activity.findViewById<View>(R.id.article_detail_bottom_toolbar_comments)?.isShown == true }
        return activity
    }

    fun wrapper(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!
            .childFragmentManager.primaryNavigationFragment as ArticleWrapperFragment

    fun navController(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

    /**
     * Clicks the view, then waits out the bottom toolbar's throttle so the next click counts.
     */
    fun click(view: View) {
        view.performClick()
        waitUntil { true }
        Thread.sleep(550)
    }

    fun visibleTexts(view: View?): List<String> = when {
        view == null || !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }
}
