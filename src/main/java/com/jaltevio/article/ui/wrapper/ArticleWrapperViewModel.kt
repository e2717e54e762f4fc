/*
 * Keeps the article screen's model and answers its events. bind subscribes to the fragment's
 * events at once. Between the lifecycle's onCreate and onDestroy it holds the fragment, so update
 * can render the model and sideEffect can send commands; outside that window both are dropped. In
 * PAGER mode, onCreate starts one section load on the IO dispatcher, whose result fills topic and
 * articles. currentArticle is the article that share, bookmark and comments act on. It is set from
 * the arguments, the loaded section, page selection and ArticleLoaded.
 */
package com.jaltevio.article.ui.wrapper

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import ads.AdLoader
import app.config.AppConfig
import app.state.UiState
import billing.BillingStandIn
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.subscribe
import com.arkivanov.mvikotlin.core.rx.observer
import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.auth.SsoEventOrigin
import com.jaltevio.main.NewsApplication
import feed.NewsFeed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import network.NetworkChecker
import prefs.UserPrefManager

/**
 * Holds the article screen's model: one article (SINGLE), or the articles of the section named
 * by pagerSource (PAGER), which it loads. It answers the screen's events with side effects.
 */
class ArticleWrapperViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {

    /**
     * Dependencies come from the application's get at construction, so the Application must be a
     * NewsApplication.
     */
    private val app = application as NewsApplication
    private val newsFeed = app.get<NewsFeed>()
    private val userPrefManager = app.get<UserPrefManager>()
    private val networkChecker = app.get<NetworkChecker>()
    private val appConfig = app.get<AppConfig>()
    private val billing = app.get<BillingStandIn>()
    private val args = ArticleWrapperArgs.fromSavedStateHandle(savedStateHandle)

    /**
     * Chosen once. An article in the arguments means SINGLE with that article; otherwise the mode
     * is PAGER, with articles still null.
     */
    private var model = if (args.articleUi != null) {
        ArticleWrapperModel(ArticleLayoutMode.SINGLE, article = args.articleUi)
    } else {
        ArticleWrapperModel(ArticleLayoutMode.PAGER)
    }
    /**
     * Starts as the argument article, so it is null in PAGER mode until the section loads or a
     * page reports.
     */
    private var currentArticle: ArticleUi? = args.articleUi
    private var view: ArticleWrapperFragment? = null
    /**
     * Set while a section load runs, so a bind during the load does not start a second one.
     */
    private var isLoading = false

    fun bind(view: ArticleWrapperFragment, lifecycle: Lifecycle) {
        // Events flow from the moment bind runs; only the view reference waits for onCreate.
        val events = view.events(observer(onNext = ::onEvent))
        // Each onCreate renders the current model and calls loadSection. loadSection returns at
        // once if the section is loaded or loading, so a recreated view reuses the earlier result.
        lifecycle.subscribe(
            onCreate = {
                this.view = view
                view.render(model)
                loadSection()
            },
            onDestroy = {
                events.dispose()
                this.view = null
            },
        )
    }

    /**
     * An out-of-range position, or articles not yet loaded, leaves currentArticle null. Share,
     * bookmark and comments then do nothing until another article is set.
     */
    fun onPageSelected(position: Int) {
        currentArticle = model.articles?.getOrNull(position)
    }

    fun onTextResizeClicked(firstOpen: Boolean) {
        Logger.debug("Text resize clicked, first open: $firstOpen")
    }

    private fun onEvent(event: ArticleWrapperEvent) {
        when (event) {
            is ArticleWrapperEvent.PageSelected -> update(model.copy(currentPosition = event.position))
            is ArticleWrapperEvent.ShareClicked -> currentArticle?.let { share(it, event) }
            ArticleWrapperEvent.BookmarkClicked -> toggleBookmark()
            ArticleWrapperEvent.CommentsClicked -> currentArticle?.let { sideEffect(ArticleWrapperSideEffect.OpenComments(it)) }
            ArticleWrapperEvent.TextResizeOpened -> update(model.copy(isTextResizeVisible = true))
            ArticleWrapperEvent.TextResizeClosed -> update(model.copy(isTextResizeVisible = false))
            is ArticleWrapperEvent.ArticleLoaded -> onArticleLoaded(event)
            is ArticleWrapperEvent.LinkClicked -> openLink(event.url)
            // These three only reach the log; no state change or side effect follows.
            ArticleWrapperEvent.BackClicked,
            ArticleWrapperEvent.CloseClicked,
            is ArticleWrapperEvent.AuthorsShown -> Logger.debug("Article screen: $event")
        }
    }

    private fun loadSection() {
        // Runs only in PAGER mode and only once: loaded articles or a running load end it here.
        if (model.layoutMode != ArticleLayoutMode.PAGER || model.articles != null || isLoading) return
        isLoading = true
        sideEffect(ArticleWrapperSideEffect.ShowLoading)
        viewModelScope.launch {
            // A null pagerSource is requested as the empty string. Any exception from the feed
            // becomes a failed Result instead of escaping the coroutine.
            val section = withContext(Dispatchers.IO) { runCatching { newsFeed.section(args.pagerSource.orEmpty()) } }
            isLoading = false
            sideEffect(ArticleWrapperSideEffect.HideLoading)
            section.onSuccess {
                // Picks the article at the model's current position, which a PageSelected during
                // the load may already have moved. getOrNull gives null past the end, for example
                // position 5 of 3 articles.
                currentArticle = it.articles.getOrNull(model.currentPosition)
                update(model.copy(topic = it.topic, articles = it.articles))
            }.onFailure {
                Logger.error("Section ${args.pagerSource} not loaded: $it")
                // With a network available the failure is shown as an error; without one it is
                // shown as empty content.
                val state = if (networkChecker.isNetworkAvailable) UiState.Content.Error else UiState.Content.Empty
                sideEffect(ArticleWrapperSideEffect.ShowUiState(state))
            }
        }
    }

    /**
     * A link under the app's base URL is one of its articles, opened in the app when it loads.
     */
    private fun openLink(url: String) {
        // Only links that start with the configured base URL are tried as in-app articles;
        // anything else opens as a plain URL.
        if (!url.startsWith(appConfig.baseUrl)) {
            sideEffect(ArticleWrapperSideEffect.OpenUrl(url))
            return
        }
        sideEffect(ArticleWrapperSideEffect.ShowProgress)
        viewModelScope.launch {
            val article = withContext(Dispatchers.IO) { runCatching { newsFeed.article(url) } }
            sideEffect(ArticleWrapperSideEffect.HideProgress)
            // If the article cannot be fetched, the link still opens as a URL, so every in-app
            // attempt ends in one of the two.
            sideEffect(article.fold({ ArticleWrapperSideEffect.OpenArticle(it) }, { ArticleWrapperSideEffect.OpenUrl(url) }))
        }
    }

    private fun share(article: ArticleUi, event: ArticleWrapperEvent.ShareClicked) {
        // shareIdType becomes the MIME type and the event title becomes the chooser's title. The
        // text is the headline, a newline and the url; onArticleLoaded hides sharing for articles
        // with no url.
        val send = Intent(Intent.ACTION_SEND)
            .setType(event.shareIdType)
            .putExtra(Intent.EXTRA_SUBJECT, article.headline)
            .putExtra(Intent.EXTRA_TEXT, "${article.headline}\n${article.url}")
        sideEffect(ArticleWrapperSideEffect.StartActivity(Intent.createChooser(send, event.title)))
    }

    /**
     * Signed out, the reader is sent to sign in first; the screen replays the tap afterwards.
     */
    private fun toggleBookmark() {
        val article = currentArticle ?: return
        if (userPrefManager.signedInUserId == null) {
            sideEffect(ArticleWrapperSideEffect.Login(SsoEventOrigin.Bookmarks))
            return
        }
        // Flips the stored state for this id and reports the new one. For example, an unbookmarked
        // article becomes bookmarked and sends Bookmarked.
        val bookmarked = !userPrefManager.isBookmarked(article.id)
        userPrefManager.setBookmarked(article.id, bookmarked)
        sideEffect(if (bookmarked) ArticleWrapperSideEffect.Bookmarked else ArticleWrapperSideEffect.Unbookmarked)
    }

    private fun onArticleLoaded(event: ArticleWrapperEvent.ArticleLoaded) {
        val article = event.articleUi
        currentArticle = article
        // Sent in this order on each ArticleLoaded, so every resumed page reapplies its own share,
        // comments, toolbar and ad state.
        sideEffect(ArticleWrapperSideEffect.ShareVisibility(article.url != null))
        sideEffect(ArticleWrapperSideEffect.CommentsVisibility(article.commentsEnabled))
        // Over a scrim the toolbar stays see-through
        sideEffect(ArticleWrapperSideEffect.ToolbarBackground(!event.isScrimEnabled))
        val ad = AdLoader.load(getApplication(), appConfig.adUnitId)
        // A null ad sends HideAd instead of ShowAd.
        sideEffect(if (ad != null) ArticleWrapperSideEffect.ShowAd(ad, ad.placement) else ArticleWrapperSideEffect.HideAd)
        // Premium articles are for subscribers
        if (article.isPremium && !billing.hasActiveSubscription()) {
            sideEffect(ArticleWrapperSideEffect.ShowPaywall)
        }
    }

    /**
     * Stores the model even when no view is bound; the next bind renders it in onCreate.
     */
    private fun update(newModel: ArticleWrapperModel) {
        model = newModel
        view?.render(newModel)
    }

    private fun sideEffect(sideEffect: ArticleWrapperSideEffect) {
        // Dropped when no view is bound; side effects are not queued.
        view?.handleSideEffect(sideEffect)
    }
}
