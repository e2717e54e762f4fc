/*
 * The destinations MainActivity.navigateTo handles: an article with its pager settings, or sign-in
 * with the origin later handed back through LoginDelegate.
 */
package com.jaltevio.navigation

import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.auth.SsoEventOrigin

sealed class FlowDestination {
    data class ArticleDetail(
        val articleUi: ArticleUi,
        val singleArticle: Boolean,
        val articlesCount: Int,
    ) : FlowDestination()

    data class Login(val origin: SsoEventOrigin) : FlowDestination()
}

/**
 * An activity that opens the app's flows.
 */
interface ToFlowNavigatable {
    fun navigateTo(destination: FlowDestination)
}
