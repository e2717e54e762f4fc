/*
 * Carries the article screen's navigation arguments under the same four keys on every path:
 * toBundle writes them, and fromBundle and fromSavedStateHandle read them back. With articleUi
 * set, the screen shows that one article. Without it, the pager loads the section named by
 * pagerSource.
 */
package com.jaltevio.article.ui.wrapper

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.jaltevio.domain.model.ArticleUi

data class ArticleWrapperArgs(
    val articleUi: ArticleUi? = null,
    val articlesCount: Int = 0,
    val singleArticle: Boolean = false,
    val pagerSource: String? = null,
) : NavArgs {

    fun toBundle() = Bundle().apply {
        putSerializable("articleUi", articleUi)
        putInt("articlesCount", articlesCount)
        putBoolean("singleArticle", singleArticle)
        putString("pagerSource", pagerSource)
    }

    companion object {
        /**
         * Missing keys read as null, 0, false and null, matching the constructor defaults.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ArticleWrapperArgs(
            bundle.getSerializable("articleUi") as ArticleUi?,
            bundle.getInt("articlesCount"),
            bundle.getBoolean("singleArticle"),
            bundle.getString("pagerSource"),
        )

        @JvmStatic
        fun fromSavedStateHandle(handle: SavedStateHandle) = ArticleWrapperArgs(
            handle.get<ArticleUi>("articleUi"),
            handle.get<Int>("articlesCount") ?: 0,
            handle.get<Boolean>("singleArticle") ?: false,
            handle.get<String>("pagerSource"),
        )
    }
}
