/*
 * Keeps settings in the private "user_prefs" file: the font scale, the signed-in user id, and sets
 * of bookmarked article ids and followed author ids. Writes use apply, so reads see a new value at
 * once while the disk write finishes in the background. displayedFontScale starts from the saved
 * scale and follows each save.
 */
package prefs

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The user's settings, kept on the device.
 */
class UserPrefManager(context: Context) {
    private val prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    /**
     * The saved text scale; saving it also shows it.
     */
    var fontScale: Float
        get() = prefs.getFloat(FONT_SCALE, 1f)
        set(value) {
            prefs.edit().putFloat(FONT_SCALE, value).apply()
            // Saving pushes the value to displayedFontScale too, so after a preview the pages show
            // the saved scale.
            displayedFontScale.value = value
        }

    /**
     * The text scale the article pages show, which a preview changes before it is saved.
     */
    val displayedFontScale = MutableStateFlow(fontScale)

    /**
     * Setting null removes the stored id, so the getter returns null again.
     */
    var signedInUserId: String?
        get() = prefs.getString(USER_ID, null)
        set(value) = prefs.edit().putString(USER_ID, value).apply()

    /**
     * The !! rests on the default: with no stored set, the empty set is returned.
     */
    fun isBookmarked(articleId: String) = articleId in prefs.getStringSet(BOOKMARKS, emptySet())!!

    fun setBookmarked(articleId: String, bookmarked: Boolean) = toggle(BOOKMARKS, articleId, bookmarked)

    fun isFollowing(authorId: String) = authorId in prefs.getStringSet(FOLLOWED_AUTHORS, emptySet())!!

    fun setFollowing(authorId: String, following: Boolean) = toggle(FOLLOWED_AUTHORS, authorId, following)

    /**
     * Copies the stored set before changing it, because the set getStringSet returns must not be
     * modified. Adding an id already there or removing one that is absent writes the same set
     * back.
     */
    private fun toggle(key: String, id: String, present: Boolean) {
        val ids = prefs.getStringSet(key, emptySet())!!.toMutableSet()
        if (present) ids += id else ids -= id
        prefs.edit().putStringSet(key, ids).apply()
    }

    companion object {
        private const val FONT_SCALE = "fontScale"
        private const val USER_ID = "userId"
        private const val BOOKMARKS = "bookmarks"
        private const val FOLLOWED_AUTHORS = "followedAuthors"
    }
}
