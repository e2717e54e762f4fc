/*
 * Contract for topic data. It combines suspend refresh and lookup calls, @WorkerThread cached
 * reads, and plain synchronous helpers for follow state and for author and tag topic keys. The
 * named companion holds one shared cache lifetime constant.
 */
package app.repository

import androidx.annotation.WorkerThread
import com.jaltevio.domain.model.Author
import com.jaltevio.domain.model.Tag
import com.jaltevio.domain.model.Topic
import java.util.concurrent.TimeUnit
import model.SubscriptionState

interface TopicRepository {

    /**
     * Kotlin applies an interface default argument to every implementation, and overriding
     * functions cannot declare their own default, so omitted calls always pass false.
     */
    suspend fun refreshSelectedTopics(force: Boolean = false)

    suspend fun refreshTopic(
        topicKey: String,
        force: Boolean
    )

    @WorkerThread
    fun getCachedTopics(): List<Topic>

    @WorkerThread
    fun getCachedSelectedTopics(): List<Topic>
    suspend fun getTopic(topicKey: String): Topic?
    fun findTopic(topicKey: String): Topic?
    suspend fun getSelectedTopics(): List<Topic>
    fun isTopicFollowed(topicKey: String): Boolean
    fun setTopicFollowed(topicKey: String, isFollowed: Boolean)
    fun getAuthorTopicKey(authorTopicKey: String): String
    fun getTagTopicKey(tag: Tag): String
    fun getTagName(tagId: Int): String
    suspend fun getLastSyncTime(): Long
    suspend fun getLastRefreshTime(): Long
    suspend fun followTag(tag: Tag)
    suspend fun setAuthorFollowedState(
        author: Author,
        follow: Boolean
    )

    suspend fun getFollowedTags(): List<SubscriptionState>

    companion object CacheTtl {
        // 30 minutes resolves to 1,800,000 ms. Through the named companion it is reachable as
        // TopicRepository.ttlMillis or TopicRepository.CacheTtl.ttlMillis.
        val ttlMillis = TimeUnit.MINUTES.toMillis(30)
    }
}
