/*
 * Reports counts from the app's data sources as two StatEntry lists for StorageStatsProvider, one
 * for cleanup-related counts and one for per-table row counts. Each list opens with a label-only
 * entry followed by label and count pairs. The counts are queried again on every call and turned
 * into strings, and nothing is cached between calls.
 */
package app.storagestats

import app.articlecache.ArticleCache
import articles.ArticleDataSource
import authors.AuthorDataSource
import com.jaltevio.domain.model.Topic
import content.ContentDataSource
import gallery.GalleryContentDataAccessor
import gallery.GalleryImageContentDataAccessor
import groups.GroupDataSource
import stats.StorageStatsProvider
import statsmodel.StatEntry
import topics.TacoHelper

class StorageStatsReporter(
    private val tacoHelper: TacoHelper,
    private val groupDataSource: GroupDataSource,
    private val articleDataSource: ArticleDataSource,
    private val contentDataSource: ContentDataSource,
    private val galleryContentDataAccessor: GalleryContentDataAccessor,
    private val galleryImageContentDataAccessor: GalleryImageContentDataAccessor,
    private val authorDataSource: AuthorDataSource,
    private val tempContentDataSource: ArticleCache
) : StorageStatsProvider {

    /**
     * The count calls return plain values, so the caller's thread waits for all of them in list
     * order.
     */
    override fun getTopicStats(): List<StatEntry> {
        return listOf(
            StatEntry("Others"),
            StatEntry("dirty articles", articleDataSource.countDirtyArticles().toString()),
            StatEntry("articles from unselected topics", countArticlesInUnselectedTopics().toString()),
            StatEntry("unselected author topics", tacoHelper.countUnselectedAuthorTopics().toString()),
            StatEntry("author topics without id", tacoHelper.countAuthorTopicsWithoutId().toString()),
            StatEntry("unselected authors", authorDataSource.countUnselectedAuthors().toString()),
            StatEntry("authors without id", authorDataSource.countAuthorsWithoutId().toString()),
            StatEntry("unselected tag topics", tacoHelper.countUnselectedTagTopics().toString())
        )
    }

    /**
     * The labels are fixed strings paired by position with the data source beside them; none of
     * them is read from the sources.
     */
    override fun getDatabaseTableStats(): List<StatEntry> {
        return listOf(
            StatEntry("MirrorDatabase.db"),
            StatEntry("topics", tacoHelper.count().toString()),
            StatEntry("onboarding", groupDataSource.count().toString()),
            StatEntry("article_content_type", articleDataSource.count().toString()),
            StatEntry("content_type", contentDataSource.count().toString()),
            StatEntry("photo_gallery_content_type", galleryContentDataAccessor.count().toString()),
            StatEntry("gallery_image_content_type", galleryImageContentDataAccessor.count().toString()),
            StatEntry("article_processing_cache_v2", tempContentDataSource.count().toString()),
            StatEntry("author_table", authorDataSource.count().toString())
        )
    }

    /**
     * Every topic is loaded and isSelected is tested in memory, so the cost grows with the total
     * number of topics, not only the unselected ones.
     */
    private fun getUnselectedTopics(): List<Topic> = tacoHelper.getAll().filterNot { it.isSelected() }

    /**
     * Sums the per-topic counts, so an article counted under two unselected topics is added twice.
     * For example, topics with 3 and 4 articles give 7. With no unselected topics the result is 0.
     */
    private fun countArticlesInUnselectedTopics() = getUnselectedTopics().sumOf { articleDataSource.countArticlesForTopic(it.getKey()) }
}
