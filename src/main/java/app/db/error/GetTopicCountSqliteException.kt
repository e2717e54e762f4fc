/*
 * Exception data class that keeps its message and cause as properties.
 */
package app.db.error

data class GetTopicCountSqliteException(
    val errorMessage: String,
    val throwable: Throwable
) : Exception(errorMessage, throwable)
