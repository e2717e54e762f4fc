/*
 * Feeds ViewPager2 one ArticleFragment per article in items, each built from the article at the
 * requested position. The list starts empty, so there are no pages until setItems is called.
 */
package com.jaltevio.article.ui.wrapper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import article.ArticleFragment
import com.jaltevio.domain.model.ArticleUi

/**
 * One ArticleFragment page per article of the section named by pagerSource.
 */
class ArticleWrapperPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val pagerSource: String,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private var items: List<ArticleUi> = emptyList()

    fun setItems(articles: List<ArticleUi>) {
        items = articles
    }

    override fun getItemCount() = items.size

    /**
     * position must lie within the current items list.
     */
    override fun createFragment(position: Int): Fragment = ArticleFragment.newInstance(items[position])
}
