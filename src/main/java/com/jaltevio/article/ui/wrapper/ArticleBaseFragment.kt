package com.jaltevio.article.ui.wrapper

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.jaltevio.main.NewsApplication

/**
 * Takes its @Inject fields from the Application once attached.
 */
abstract class ArticleBaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as NewsApplication).inject(this)
    }
}
