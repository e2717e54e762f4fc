package com.jaltevio.main.ui.main

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.config.AppConfig
import com.jaltevio.article.ui.wrapper.ArticleWrapperArgs
import com.jaltevio.domain.model.auth.AuthException
import com.jaltevio.domain.model.auth.UserInfo
import com.jaltevio.main.NewsApplication
import com.jaltevio.main.R
import com.jaltevio.navigation.FlowDestination
import com.jaltevio.navigation.ToFlowNavigatable
import com.jaltevio.sharedui.delegate.LoginDelegate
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
class MainActivity : AppCompatActivity(), ToFlowNavigatable {

    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var newsFeed: NewsFeed

    @Inject
    lateinit var userPrefManager: UserPrefManager

    private val navController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as NewsApplication).inject(this)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            val articleUrl = intent.getStringExtra("articleID") ?: intent.data?.let(::articleUrlOf)
            lifecycleScope.launch {
                val startArgs = withContext(Dispatchers.IO) { startArgs(articleUrl) }
                navController.setGraph(R.xml.nav_graph, startArgs.toBundle())
            }
        }
    }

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
