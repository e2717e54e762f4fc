package feed

import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.Author
import com.jaltevio.domain.model.Content
import com.jaltevio.domain.model.Topic
import content.ContentType
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the news feed at feedUrl: a section's topic and articles, or one article by its URL.
 * Blocking: call it off the main thread.
 */
class NewsFeed(private val feedUrl: String) {

    data class Section(val topic: Topic, val articles: List<ArticleUi>)

    fun section(name: String): Section {
        /**
         * The name is URL-encoded first, so "Top Stories" is requested as "section/Top+Stories".
         */
        val json = JSONObject(get("section/" + encode(name)))
        val topic = json.getJSONObject("topic")
        return Section(
            Topic(topic.getString("id"), topic.getString("name")),
            json.getJSONArray("articles").map(::parseArticle)
        )
    }

    fun article(url: String): ArticleUi = parseArticle(JSONObject(get("article?url=" + encode(url))))

    /**
     * Each call opens its own connection with 10-second connect and read timeouts and disconnects
     * in finally, even when reading throws; an error status makes inputStream throw.
     */
    private fun get(path: String): String {
        val connection = URL(feedUrl + path).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    /**
     * id, headline and siteId are required and throw when missing; flags default to false; a
     * missing or empty url becomes null; missing authors or content arrays become empty lists.
     */
    private fun parseArticle(json: JSONObject) = ArticleUi(
        id = json.getString("id"),
        url = json.optString("url").ifEmpty { null },
        headline = json.getString("headline"),
        siteId = json.getString("siteId"),
        isFiltered = json.optBoolean("isFiltered"),
        isPremium = json.optBoolean("isPremium"),
        commentsEnabled = json.optBoolean("commentsEnabled"),
        authors = json.optJSONArray("authors")?.map { Author(it.getString("id"), it.getString("name")) }.orEmpty(),
        content = json.optJSONArray("content")?.map {
            // The type must match a ContentType name exactly, or valueOf throws and the whole
            // article fails to parse.
            Content(ContentType.valueOf(it.getString("type")), it.getString("text"), it.optString("url").ifEmpty { null })
        }.orEmpty(),
    )

    /**
     * Maps each element of a JSONArray; every element must be an object or getJSONObject throws.
     */
    private fun <T> JSONArray.map(transform: (JSONObject) -> T) = (0 until length()).map { transform(getJSONObject(it)) }

    companion object {
        private const val TIMEOUT_MS = 10_000
    }
}
