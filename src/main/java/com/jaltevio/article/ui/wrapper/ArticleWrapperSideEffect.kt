/*
 * One-off commands that ArticleWrapperViewModel sends to the screen's handleSideEffect, separate
 * from the model it renders. Show and Hide pairs bracket a load or an ad, and the visibility
 * commands carry a flag instead. Commands sent while no view is bound are dropped, not queued.
 */
package com.jaltevio.article.ui.wrapper

import android.content.Intent
import ads.Ad
import app.state.UiState
import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.auth.SsoEventOrigin

sealed class ArticleWrapperSideEffect {
    object ShowLoading : ArticleWrapperSideEffect()
    object HideLoading : ArticleWrapperSideEffect()
    data class ShowAd(val ad: Ad, val placement: String) : ArticleWrapperSideEffect()
    object HideAd : ArticleWrapperSideEffect()
    object Bookmarked : ArticleWrapperSideEffect()
    object Unbookmarked : ArticleWrapperSideEffect()
    object ShowProgress : ArticleWrapperSideEffect()
    object HideProgress : ArticleWrapperSideEffect()
    object ShowPaywall : ArticleWrapperSideEffect()
    data class ShareVisibility(val visible: Boolean) : ArticleWrapperSideEffect()
    data class CommentsVisibility(val visible: Boolean) : ArticleWrapperSideEffect()
    data class ShowUiState(val state: UiState) : ArticleWrapperSideEffect()
    /**
     * origin tells sign-in which feature asked; toggleBookmark sends Bookmarks.
     */
    data class Login(val origin: SsoEventOrigin) : ArticleWrapperSideEffect()
    data class ToolbarBackground(val visible: Boolean) : ArticleWrapperSideEffect()
    data class StartActivity(val intent: Intent) : ArticleWrapperSideEffect()
    data class OpenComments(val articleUi: ArticleUi) : ArticleWrapperSideEffect()
    data class OpenUrl(val url: String) : ArticleWrapperSideEffect()
    data class OpenArticle(val articleUi: ArticleUi) : ArticleWrapperSideEffect()
}
