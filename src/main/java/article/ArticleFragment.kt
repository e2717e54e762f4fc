/*
 * Shows one ArticleUi from its arguments as a headline, an author line and one TextView per
 * content item. Its text is sized from the user's font scale, and it follows scale changes while
 * the view is started. The fragment must sit inside an ArticleWrapperFragment, because link,
 * video, embed and author taps, and the article reported on resume, all go to that parent.
 * reloadArticle swaps the arguments and rebinds the existing view.
 */
package article

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jaltevio.article.R
import com.jaltevio.article.ui.wrapper.ArticleBaseFragment
import com.jaltevio.article.ui.wrapper.ArticleWrapperEvent
import com.jaltevio.article.ui.wrapper.ArticleWrapperFragment
import com.jaltevio.domain.model.ArticleUi
import content.ContentType
import javax.inject.Inject
import kotlinx.coroutines.launch
import prefs.UserPrefManager

/**
 * One article page: its headline, byline and content items, in the user's text scale.
 */
class ArticleFragment : ArticleBaseFragment(R.layout.fragment_article) {

    @Inject
    lateinit var userPrefManager: UserPrefManager

    /**
     * Read and deserialized from the arguments on every access, so after reloadArticle each use
     * sees the new article.
     */
    private val articleUi
        get() = requireArguments().getSerializable(ARTICLE) as ArticleUi

    /**
     * Throws if the fragment is not a child of an ArticleWrapperFragment.
     */
    private val wrapper
        get() = parentFragment as ArticleWrapperFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(view)
        // bind applies the current scale once. This collection then reapplies every emitted scale,
        // starting when the view is started and stopping when it is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                userPrefManager.displayedFontScale.collect { scale -> applyTextScale(view, scale) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the page on screen is resumed
        wrapper.onArticleLoaded(articleUi.copy(isBookmarked = userPrefManager.isBookmarked(articleUi.id)))
    }

    /**
     * A null article keeps the current arguments and only rebinds. Before the view exists, only
     * the arguments change, and onViewCreated binds them later.
     */
    fun reloadArticle(article: ArticleUi?) {
        article?.let { arguments = bundleOf(ARTICLE to it) }
        view?.let(::bind)
    }

    private fun bind(view: View) {
        val article = articleUi
        view.requireViewById<TextView>(R.id.tvArticleHeadline).text = article.headline
        view.requireViewById<TextView>(R.id.tvArticleAuthors).apply {
            text = article.authors.joinToString { author ->
                if (userPrefManager.isFollowing(author.id)) getString(R.string.author_followed, author.name) else author.name
            }
            setOnClickListener { wrapper.showAuthors(article.authors) }
        }
        val contentContainer = view.requireViewById<LinearLayout>(R.id.llArticleContent)
        // Cleared first, so rebinding replaces the items instead of appending to them.
        contentContainer.removeAllViews()
        article.content.forEach { content ->
            val item = TextView(requireContext())
            item.text = content.text
            when (content.type) {
                ContentType.TEXT -> content.url?.let { url ->
                    item.setOnClickListener { wrapper.emitEvent(ArticleWrapperEvent.LinkClicked(url)) }
                }
                ContentType.VIDEO, ContentType.YOUTUBE_VIDEO -> item.setOnClickListener {
                    wrapper.navigateToVideoOrArticle(article, content.type, content)
                }
                ContentType.EMBED -> item.setOnClickListener { wrapper.navigateToContent(content) }
            }
            // Items with a tap action are coloured: every non-text item, and text that has a url.
            // Plain text keeps the default colour.
            if (content.type != ContentType.TEXT || content.url != null) {
                item.setTextColor(requireContext().getColor(R.color.colorPrimary))
            }
            contentContainer.addView(item)
        }
        // Applied here too because the new TextViews start at the default size.
        applyTextScale(view, userPrefManager.displayedFontScale.value)
    }

    private fun applyTextScale(view: View, scale: Float) {
        // getDimension returns pixels while TextView.textSize takes sp, so dividing by
        // scaledDensity converts. For example, 48px at scaledDensity 3 gives 16. At scale 1.2 the
        // headline then gets 16 × 1.5 × 1.2 = 28.8sp and each content item gets 19.2sp.
        val textSize = resources.getDimension(R.dimen.article_text_size) / resources.displayMetrics.scaledDensity
        view.requireViewById<TextView>(R.id.tvArticleHeadline).textSize = textSize * HEADLINE_FACTOR * scale
        val contentContainer = view.requireViewById<LinearLayout>(R.id.llArticleContent)
        // Every child is cast to TextView; bind adds nothing else to this container.
        for (i in 0 until contentContainer.childCount) {
            (contentContainer.getChildAt(i) as TextView).textSize = textSize * scale
        }
    }

    companion object {
        private const val ARTICLE = "articleUi"
        private const val HEADLINE_FACTOR = 1.5f

        /**
         * The article travels as a Serializable argument and is read back by articleUi.
         */
        fun newInstance(articleUi: ArticleUi) = ArticleFragment().apply {
            arguments = bundleOf(ARTICLE to articleUi)
        }

        fun fragmentTag() = "ArticleFragment"
    }
}
