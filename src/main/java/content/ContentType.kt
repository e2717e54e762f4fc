/*
 * Kinds of article content block; NewsFeed maps the feed's type strings onto these names.
 */
package content

enum class ContentType {
    TEXT,
    VIDEO,
    YOUTUBE_VIDEO,
    EMBED,
}
