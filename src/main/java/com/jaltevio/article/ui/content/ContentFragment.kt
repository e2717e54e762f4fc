package com.jaltevio.article.ui.content

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltevio.article.R
import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.Content

/**
 * The video, full-screen video and content destinations: each shows the content it is given,
 * under the article's headline or the teaser kicker.
 */
class ContentFragment : Fragment(R.layout.fragment_content) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val content = args.getSerializable("content") as Content
        view.requireViewById<TextView>(R.id.tvContentTitle).text =
            (args.getSerializable("articleUi") as ArticleUi?)?.headline ?: args.getString("teaserKicker")
        view.requireViewById<TextView>(R.id.tvContentText).text = content.text
        view.requireViewById<TextView>(R.id.tvContentUrl).text = content.url
    }
}
