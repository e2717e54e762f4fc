/*
 * createIntent stores the address under the "url" extra, and onCreate reads it back. The address
 * is shown as text and loaded in the WebView of the web_content layout, which WebContentFragment
 * also uses.
 */
package com.jaltevio.main.ui.external

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jaltevio.main.R

/**
 * Shows an outside link in the app.
 */
class ExternalLinkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_content)
        // A missing extra becomes an empty string instead of null.
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        requireViewById<TextView>(R.id.tvExternalLinkUrl).text = url
        requireViewById<WebView>(R.id.wvExternalLink).loadUrl(url)
    }

    companion object {
        private const val EXTRA_URL = "url"

        fun createIntent(url: String, context: Context) =
            Intent(context, ExternalLinkActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
