package com.jaltevio.article.ui.comments

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.jaltevio.article.R

/**
 * Shows an article's comments page.
 */
class VfCommentsFragment : Fragment(R.layout.fragment_comments) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<WebView>(R.id.wvComments).loadUrl(requireArguments().getString("commentsUrl")!!)
        view.requireViewById<Toolbar>(R.id.tbComments).setNavigationOnClickListener { close() }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = close()
        })
    }

    private fun close() {
        // In the single-article flow the article screen closes with its comments
        if (requireArguments().getBoolean("singleArticle")) {
            requireActivity().supportFragmentManager.setFragmentResult(
                "comments_request",
                bundleOf("comments_result" to true)
            )
        }
        findNavController().popBackStack()
    }

    companion object {
        /**
         * The comments page is the article's own page, opened at its comments for the article's
         * id. The article URL must be an http(s) address and the id not blank.
         */
        fun buildCommentsUrl(source: String, url: String): Result<String> = runCatching {
            val uri = Uri.parse(url)
            require(source.isNotBlank()) { "No article id" }
            require(uri.scheme == "http" || uri.scheme == "https") { "Not a web address: $url" }
            uri.buildUpon().appendQueryParameter("vf_source", source).fragment("comments").build().toString()
        }
    }
}
