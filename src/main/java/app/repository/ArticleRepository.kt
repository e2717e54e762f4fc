/*
 * Declares the contract for article storage and fetching. Most calls are suspend functions for
 * coroutine callers, and a few blocking calls are marked @WorkerThread and belong off the main
 * thread. fetchArticle reports failure as a kotlin-result Result with a Throwable error instead of
 * throwing. The content and post lookups may return null.
 */
package app.repository

import androidx.annotation.WorkerThread
import com.github.michaelbull.result.Result
import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.Content
import com.jaltevio.domain.model.PhotoGalleryContentType
import kotlinx.coroutines.CoroutineDispatcher
import model.ArticleDetail
import model.PackageView

interface ArticleRepository {

    suspend fun refreshArticle(articleId: String)
    suspend fun getLatestArticles(): List<ArticleUi>
    suspend fun fetchArticle(articleId: String): Result<ArticleDetail, Throwable>
    suspend fun markArticleRead(articleId: String)
    suspend fun clearTopic(topicKey: String)
    suspend fun deleteArticles(articleIds: List<String>)
    suspend fun setBookmarked(articleIds: List<String>, isBookmarked: Boolean)
    /**
     * The caller supplies the dispatcher for I/O work, so implementations run on whatever context
     * is passed rather than choosing their own.
     */
    suspend fun updateArticle(currentTopicKey: String, articleUi: ArticleUi, ioContext: CoroutineDispatcher)
    suspend fun getContents(key: PackageView): List<Content>?

    suspend fun getTopicArticles(topicKey: String): List<ArticleUi>
    suspend fun loadTopicArticles(
        topicKey: String,
        count: Int
    ): List<ArticleUi>

    @WorkerThread
    fun partitionArticles(articlesIds: List<String>): Pair<List<ArticleUi>, List<String>>

    @WorkerThread
    fun getArticle(
        articleId: String,
        articleOwnerUrl: String
    ): ArticleUi?

    suspend fun fetchInstagramPost(
        key: PackageView,
        instagramId: String
    ): String?

    suspend fun getPhotoGalleryType(contentTableId: String): PhotoGalleryContentType?

    suspend fun loadContents(
        key: PackageView,
        parentId: String
    ): List<Content>?

    @WorkerThread
    fun getArticleCount(): Int
}
