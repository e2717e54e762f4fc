/*
 * Stores an article by serialising it with one shared Moshi adapter, deleting any row for its id,
 * then inserting a new row. load reads the first matching row and parses it, throwing
 * CacheException when the content is missing or empty. Both calls report elapsed time through
 * metricsPrinter. Table creation and reset are companion functions that take the SQLiteDatabase
 * directly.
 */
package app.articlecache

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.jaltevio.news.remote.model.ArticleResponseDto
import database.DatabaseHelper
import json.MoshiProvider
import metrics.MetricsPrinter
import java.io.IOException

/**
 * Caches articles as Moshi JSON text in SQLite, one row per article, looked up by
 * article_table_id.
 */
class ArticleProcessingCache(
    private val databaseHelper: DatabaseHelper,
    private val metricsPrinter: MetricsPrinter,
) : ArticleCache {

    companion object {
        /**
         * Uses plain CREATE TABLE, so it may run only while this table does not exist;
         * dropAndRecreateTable covers the case where it does.
         */
        fun createTable(db: SQLiteDatabase) {
            // article_table_id has no unique constraint; store replaces an id's row itself.
            db.execSQL("CREATE TABLE article_processing_cache_v2 (_id INTEGER  PRIMARY KEY AUTOINCREMENT , article_table_id TEXT , content_json_key TEXT  )")
        }

        /**
         * Every cached row is discarded, because the table is dropped before it is rebuilt.
         */
        fun dropAndRecreateTable(db: SQLiteDatabase) {
            db.execSQL("DROP TABLE IF EXISTS article_processing_cache_v2")
            createTable(db)
        }
    }

    private val dtoAdapter = MoshiProvider.moshi().adapter(ArticleResponseDto::class.java)

    override fun count(): Long {
        val db = databaseHelper.readableDatabase
        return DatabaseUtils.queryNumEntries(db, "article_processing_cache_v2")
    }

    override fun deleteAll(): Int {
        val db = databaseHelper.writableDatabase
        // The where clause "1" matches every row and makes delete return how many rows it removed.
        return db.delete("article_processing_cache_v2", "1", null)
    }

    override fun deleteArticle(articleId: String): Boolean {
        val db = databaseHelper.writableDatabase
        val rows = deleteRow(db, articleId)
        // Returns true when at least one row with that id was removed, and false when none
        // existed.
        return rows > 0
    }

    override fun store(articleResponseDto: ArticleResponseDto, articleId: String?) {
        val startTime = System.currentTimeMillis()
        // JSON is built before the database is touched, so a serialisation error leaves the
        // existing row in place.
        val articleJson = generateJson(articleResponseDto)
        val db = databaseHelper.writableDatabase
        // Replaces the row already stored for this id. A null articleId is stored as SQL NULL,
        // which "=?" never matches, so only deleteAll removes that row.
        if (articleId != null) deleteRow(db, articleId)
        insertContentReference(db, articleId, articleJson)
        metricsPrinter.print(startTime, "stored content for: $articleId")
    }

    override fun contains(articleId: String): Boolean {
        return hasContent(articleId)
    }

    @Throws(IOException::class)
    override fun load(articleTableId: String): ArticleResponseDto? {
        val startTime = System.currentTimeMillis()
        val json = readContent(articleTableId)
        // A missing row makes readContent return null, which lands here too, so load returns null
        // only when the adapter parses the stored text to null.
        if (json.isNullOrEmpty()) {
            throw CacheException("Empty content for article $articleTableId")
        }
        val article = parseJson(json)
        metricsPrinter.print(startTime, "read content for: $articleTableId")
        return article
    }

    fun hasContent(articleTableId: String): Boolean {
        // -1 when the query returned no cursor
        val count = queryContent(articleTableId).use {
            // The query is limited to one row, so the count is 0 or 1.
            it?.count ?: -1
        }
        return count > 0
    }

    fun deleteRow(db: SQLiteDatabase, articleTableId: String): Int {
        return db.delete("article_processing_cache_v2", "article_table_id =? ", arrayOf(articleTableId))
    }

    private fun queryContent(articleTableId: String): Cursor? {
        // Distinct with a limit of "1" returns at most one content_json_key; if several rows share
        // an id, any one of them may be returned.
        return databaseHelper.readableDatabase.query(
            true,
            "article_processing_cache_v2",
            arrayOf("content_json_key"),
            "article_table_id =? ",
            arrayOf(articleTableId),
            null,
            null,
            null,
            "1",
        )
    }

    private fun readContent(articleTableId: String): String? {
        // use closes the cursor even when the return inside the block exits early.
        queryContent(articleTableId)?.use { cursor ->
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent
                // from the result.
                return cursor.getString(cursor.getColumnIndexOrThrow("content_json_key"))
            }
        }
        return null
    }

    private fun insertContentReference(db: SQLiteDatabase, articleTableId: String?, contentJson: String) {
        // 2 is the initial capacity, matching the two columns put below.
        val row = ContentValues(2)
        row.put("article_table_id", articleTableId)
        row.put("content_json_key", contentJson)
        db.insert("article_processing_cache_v2", null, row)
    }

    private fun generateJson(article: ArticleResponseDto): String {
        return dtoAdapter.toJson(article)
    }

    private fun parseJson(json: String): ArticleResponseDto? {
        return dtoAdapter.fromJson(json)
    }
}
