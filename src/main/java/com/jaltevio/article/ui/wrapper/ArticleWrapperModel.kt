/*
 * The state ArticleWrapperViewModel renders. articles and topic stay null until a PAGER section
 * loads, and currentPosition indexes articles.
 */
package com.jaltevio.article.ui.wrapper

import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.Topic

data class ArticleWrapperModel(
    val layoutMode: ArticleLayoutMode,
    val article: ArticleUi? = null,
    val topic: Topic? = null,
    val articles: List<ArticleUi>? = null,
    val currentPosition: Int = 0,
    val isTextResizeVisible: Boolean = false,
)
