/*
 * Contract for author data: suspend calls to refresh, list, fetch, save and follow authors.
 * fetchAuthor reports failure as a Result, and isFollowing is a blocking check meant for worker
 * threads.
 */
package app.repository

import androidx.annotation.WorkerThread
import com.github.michaelbull.result.Result
import com.jaltevio.domain.model.Author

interface AuthorRepository {

    suspend fun refreshAuthor(authorId: String)
    suspend fun getAuthors(): List<Author>
    suspend fun fetchAuthor(authorId: String): Result<Author, Throwable>
    suspend fun saveAuthor(author: Author)
    suspend fun setAuthorFollowed(
        authorId: String,
        isFollowed: Boolean
    )

    @WorkerThread
    fun isFollowing(authorId: String): Boolean
}
