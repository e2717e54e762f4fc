/*
 * Defines a cache of article response objects keyed by article id. It covers counting, loading,
 * storing, membership through the in operator, and single or bulk deletion. load and store declare
 * the I/O and class errors an implementation may throw.
 */
package app.articlecache

import com.jaltevio.news.remote.model.ArticleResponseDto
import java.io.IOException

interface ArticleCache {
    fun count(): Long
    fun deleteArticle(articleId: String): Boolean
    fun deleteAll(): Int
    @Throws(IOException::class, ClassNotFoundException::class)
    fun load(articleTableId: String): ArticleResponseDto?
    @Throws(IOException::class)
    fun store(articleResponseDto: ArticleResponseDto, articleId: String?)
    operator fun contains(articleId: String): Boolean
}
