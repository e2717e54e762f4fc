/*
 * An article as the screens use it, Serializable so it fits in a Bundle.
 */
package com.jaltevio.domain.model

import java.io.Serializable

data class ArticleUi(
    val id: String,
    val url: String?,
    val headline: String,
    val siteId: String,
    val isFiltered: Boolean = false,
    val isPremium: Boolean = false,
    val isBookmarked: Boolean = false,
    val commentsEnabled: Boolean = false,
    val authors: List<Author> = emptyList(),
    val content: List<Content> = emptyList(),
) : Serializable {
    companion object {
        /**
         * Blank ids and no url; with its empty siteId, Menu.createItems leaves out comments.
         */
        fun empty() = ArticleUi(id = "", url = null, headline = "", siteId = "")
    }
}
