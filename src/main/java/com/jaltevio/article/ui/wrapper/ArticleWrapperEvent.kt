/*
 * Everything the article screen reports to ArticleWrapperViewModel, which answers each event in
 * onEvent. BackClicked, CloseClicked and AuthorsShown are only logged there.
 */
package com.jaltevio.article.ui.wrapper

import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.Author

sealed class ArticleWrapperEvent {
    data class PageSelected(val position: Int) : ArticleWrapperEvent()
    data class ShareClicked(val title: String, val shareIdType: String) : ArticleWrapperEvent()
    object BookmarkClicked : ArticleWrapperEvent()
    object CommentsClicked : ArticleWrapperEvent()
    object TextResizeOpened : ArticleWrapperEvent()
    object TextResizeClosed : ArticleWrapperEvent()
    object BackClicked : ArticleWrapperEvent()
    object CloseClicked : ArticleWrapperEvent()
    data class AuthorsShown(val authors: List<Author>) : ArticleWrapperEvent()
    data class LinkClicked(val url: String) : ArticleWrapperEvent()
    /**
     * Sent when an article page resumes; isScrimEnabled decides the toolbar background.
     */
    data class ArticleLoaded(
        val articleUi: ArticleUi,
        val isTablet: Boolean,
        val isScrimEnabled: Boolean,
    ) : ArticleWrapperEvent()
}
