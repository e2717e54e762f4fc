/*
 * Reads the "type" argument and maps it to an address from AppConfig. It then shows and loads that
 * address in the web_content layout that ExternalLinkActivity also uses.
 */
package com.jaltevio.main.ui.web

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.config.AppConfig
import com.jaltevio.article.ui.wrapper.ArticleBaseFragment
import com.jaltevio.main.R
import com.jaltevio.navigation.model.WebContentType
import javax.inject.Inject

/**
 * The web content destination: shows the app's page of the given type.
 */
class WebContentFragment : ArticleBaseFragment(R.layout.web_content) {

    @Inject
    lateinit var appConfig: AppConfig

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments and the cast throw when the arguments or the type are missing. The when
        // is an expression, so each new WebContentType needs a branch here.
        val url = when (requireArguments().getSerializable("type") as WebContentType) {
            WebContentType.PRIVACY_POLICY -> appConfig.privacyPolicyUrl
        }
        view.requireViewById<TextView>(R.id.tvExternalLinkUrl).text = url
        view.requireViewById<WebView>(R.id.wvExternalLink).loadUrl(url)
    }
}
