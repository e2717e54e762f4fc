// Stand-in for the news server, which can't be had here: serves the feed from the JSON files in
// stubs/feed on this machine. GET /section/{name} gives the section's topic and articles;
// GET /article?url=... gives the article with that URL.
package feedserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves section and article JSON on localhost only, rereading sections.json and articles.json on
 * each such request; the /feed/ prefix is optional, and an unknown path, section or article URL
 * gets a 404 JSON error object.
 */
class FeedServer(private val dataDir: File = File("stubs/feed")) {
    private var server: HttpServer? = null

    fun start(port: Int) {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/") { exchange -> exchange.use { respond(it) } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/feed/")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = when {
            path.startsWith("section/") -> section(URLDecoder.decode(path.removePrefix("section/"), "UTF-8"))
            path == "article" -> articles().firstOrNull { it.optString("url") == query["url"] }
            else -> null
        }
        val bytes = (body ?: JSONObject().put("error", "not found")).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun section(name: String): JSONObject? {
        val topic = JSONObject(File(dataDir, "sections.json").readText()).optJSONObject(name) ?: return null
        return JSONObject()
            .put("topic", topic)
            .put("articles", JSONArray(articles().filter { it.optString("section") == name }))
    }

    private fun articles(): List<JSONObject> {
        val all = JSONArray(File(dataDir, "articles.json").readText())
        return (0 until all.length()).map { all.getJSONObject(it) }
    }
}
