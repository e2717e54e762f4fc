/*
 * Builds the NavDirections for leaving the article screen: two video destinations that share one
 * argument bundle, a content destination and the comments page. The bundle keys are the ones
 * ContentFragment and VfCommentsFragment read back.
 */
package com.jaltevio.article.ui.wrapper

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jaltevio.article.R
import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.Content
import com.jaltevio.domain.model.Topic

class ArticleWrapperFragmentDirections private constructor() {

    /**
     * Pairs an action id with its arguments; the outer class's private constructor leaves the
     * companion as the only entry point.
     */
    private data class Directions(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        fun toFullScreenVideo(articleUi: ArticleUi, topic: Topic?, content: Content): NavDirections =
            Directions(R.id.toFullScreenVideo, videoArgs(articleUi, topic, content))

        fun toVideo(articleUi: ArticleUi, topic: Topic?, content: Content): NavDirections =
            Directions(R.id.toVideo, videoArgs(articleUi, topic, content))

        fun toContent(content: Content, teaserKicker: String): NavDirections =
            Directions(R.id.toContent, Bundle().apply {
                putSerializable("content", content)
                putString("teaserKicker", teaserKicker)
            })

        /**
         * When singleArticle is true, closing the comments also posts comments_result.
         */
        fun toComments(commentsUrl: String, singleArticle: Boolean): NavDirections =
            Directions(R.id.toComments, Bundle().apply {
                putString("commentsUrl", commentsUrl)
                putBoolean("singleArticle", singleArticle)
            })

        /**
         * topic may be null and is stored as null. ContentFragment titles itself from articleUi's
         * headline before it falls back to teaserKicker.
         */
        private fun videoArgs(articleUi: ArticleUi, topic: Topic?, content: Content) = Bundle().apply {
            putSerializable("articleUi", articleUi)
            putSerializable("topic", topic)
            putSerializable("content", content)
        }
    }
}
