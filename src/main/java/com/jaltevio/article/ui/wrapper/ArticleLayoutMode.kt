/*
 * Whether the article screen shows one article or pages through several.
 */
package com.jaltevio.article.ui.wrapper

enum class ArticleLayoutMode {
    SINGLE,
    PAGER,
}
