/*
 * onCreate runs in a fixed order: inject the fields, set the layout, and start consent and the
 * update check. Only on a fresh start does it then work out the start arguments off the main
 * thread and set the navigation graph with them. The activity also serves three callers. The
 * consent flow shows and hides its loading view, the app updater reports to it, and screens call
 * navigateTo to open an article or sign-in.
 */
package com.jaltevio.main.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import app.config.AppConfig
import app.update.AppUpdater
import com.jaltevio.article.ui.wrapper.ArticleWrapperArgs
import com.jaltevio.domain.model.auth.AuthException
import com.jaltevio.domain.model.auth.UserInfo
import com.jaltevio.main.NewsApplication
import com.jaltevio.main.R
import com.jaltevio.navigation.FlowDestination
import com.jaltevio.navigation.ToFlowNavigatable
import com.jaltevio.sharedui.delegate.LoginDelegate
import consent.ConsentEvent
import consent.ConsentManager
import consentflow.ConsentFlow
import feed.NewsFeed
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import prefs.UserPrefManager
import signin.SignInClient
import strings.R as StringsR

/**
 * Hosts the app's navigation graph. It opens on the article the intent carries (the "articleID"
 * extra, or a deep link as data), or else pages through the default section's articles.
 */
class MainActivity : AppCompatActivity(), ToFlowNavigatable, ConsentFlow.ParentView, AppUpdater.AppUpdateListener {

    /**
     * Filled by NewsApplication.inject in onCreate; reading it earlier throws.
     */
    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var newsFeed: NewsFeed

    @Inject
    lateinit var userPrefManager: UserPrefManager

    private lateinit var appUpdater: AppUpdater

    /**
     * Looked up on every read, so it must not be read before setContentView adds the nav_host
     * fragment.
     */
    private val navController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as NewsApplication).inject(this)
        setContentView(R.layout.activity_main)
        val consentManager = ConsentManager(this, this)
        consentManager.showIfNeeded()
        lifecycleScope.launch {
            // repeatOnLifecycle collects only while the activity is started and restarts the
            // collection on each return to started. Events other than Update are ignored.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ConsentManager.updates.collect { if (it is ConsentEvent.Update) consentManager.loadForm(it.force) }
            }
        }
        appUpdater = AppUpdater.PlayAppUpdater(this)
        // The listener is set before checkForUpdate so that callbacks from the check reach this
        // activity.
        appUpdater.setListener(this)
        appUpdater.checkForUpdate()
        if (savedInstanceState == null) {
            val articleUrl = intent.getStringExtra("articleID") ?: intent.data?.let(::articleUrlOf)
            lifecycleScope.launch {
                // startArgs calls the feed synchronously, so it runs on Dispatchers.IO. The graph
                // is set back on the main thread once it returns, and navigateTo relies on that
                // graph.
                val startArgs = withContext(Dispatchers.IO) { startArgs(articleUrl) }
                navController.setGraph(R.xml.nav_graph, startArgs.toBundle())
            }
        }
    }

    @Deprecated("The in-app update flow reports through activity results")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        appUpdater.onActivityResult(requestCode, resultCode)
    }

    override fun onDestroy() {
        super.onDestroy()
        appUpdater.destroy()
    }

    override fun showLoading() {
        requireViewById<View>(R.id.main_loading).isVisible = true
    }

    override fun hideLoading() {
        requireViewById<View>(R.id.main_loading).isVisible = false
    }

    override fun onUpdateDownloaded() = appUpdater.completeUpdate()

    override fun onUpdateCancelled() = Logger.debug("Update cancelled")

    override fun onUpdateDenied() = Logger.debug("Update denied")

    override fun onProgressUpdate(bytesDownloaded: Long, totalBytesToDownload: Long) =
        Logger.debug("Update downloaded $bytesDownloaded of $totalBytesToDownload")

    /**
     * The return inside onSuccess is a non-local return from startArgs, since onSuccess is inline.
     * A failed article load falls through to the section. Example: the feed throws for both calls,
     * giving articlesCount 0 with pagerSource set to the default section.
     */
    private fun startArgs(articleUrl: String?): ArticleWrapperArgs {
        if (articleUrl != null) {
            runCatching { newsFeed.article(articleUrl) }
                .onSuccess { return ArticleWrapperArgs(articleUi = it) }
                .onFailure { Logger.error("Article $articleUrl not loaded: $it") }
        }
        val section = appConfig.defaultSection
        // The article screen loads the section itself, and shows the error when it can't
        val count = runCatching { newsFeed.section(section).articles.size }.getOrDefault(0)
        return ArticleWrapperArgs(articlesCount = count, pagerSource = section)
    }

    /**
     * A deep link carries the article's address under the app's own scheme.
     */
    private fun articleUrlOf(uri: Uri) = uri.buildUpon().scheme("https").build().toString()

    /**
     * ArticleDetail opens articleWrapper with its three fields as arguments. Login runs
     * SignInClient. On sign-in the user id is saved to userPrefManager before
     * LoginDelegate.setSuccess posts the result with the origin. On cancel, setFailure posts an
     * AuthException carrying the localized auth_error text.
     */
    override fun navigateTo(destination: FlowDestination) {
        when (destination) {
            is FlowDestination.ArticleDetail -> navController.navigate(
                R.id.articleWrapper,
                ArticleWrapperArgs(
                    articleUi = destination.articleUi,
                    articlesCount = destination.articlesCount,
                    singleArticle = destination.singleArticle,
                ).toBundle()
            )

            is FlowDestination.Login -> SignInClient.signIn(
                this,
                onSignedIn = { userId, email ->
                    userPrefManager.signedInUserId = userId
                    LoginDelegate.setSuccess(this, UserInfo(userId, email), destination.origin)
                },
                onCancelled = { LoginDelegate.setFailure(this, AuthException(getString(StringsR.string.auth_error))) },
            )
        }
    }
}
