/*
 * Menu.createItems builds the item list, and setItems turns each item into a TextView whose view
 * id is the item id. The Menu update functions later find those views by that id to change their
 * text, selection or visibility. clicks builds its flows from the children present when it is
 * read, so it must be read after setItems. A later setItems removes those views, and their flows
 * get no more clicks.
 */
package com.jaltevio.article.view.bottomtoolbar

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.core.view.isVisible
import com.jaltevio.article.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import reactivecircus.flowbinding.android.view.clicks

/**
 * The article screen's bottom toolbar: a row of items, each a labelled button.
 */
class BottomToolbarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Empty until setItems runs; it then holds the siteId passed with the items.
     */
    var siteId: String = ""
        private set

    /**
     * One flow per item, giving the item's id on each click.
     */
    val clicks: List<Flow<Int>>
        get() = children.map { item -> item.clicks().map { item.id } }.toList()

    fun setItems(items: List<Menu.Item>, siteId: String) {
        this.siteId = siteId
        // Clearing first lets a second call replace the items instead of appending to them.
        removeAllViews()
        // Width 0 with weight 1 shares the row equally, so four items get a quarter each. An item
        // hidden by the update functions becomes GONE, and LinearLayout leaves it out of the
        // share.
        items.forEach { item ->
            addView(TextView(context).apply {
                id = item.id
                setText(item.title)
                gravity = Gravity.CENTER
                setTextColor(context.getColorStateList(R.color.bottom_toolbar_item))
                setBackgroundResource(R.drawable.bottom_toolbar_item_background)
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    object Menu {
        data class Item(@IdRes val id: Int, @StringRes val title: Int)

        /**
         * Share, bookmark and text size always; comments only for an article's site.
         */
        fun createItems(activity: Activity, siteId: String): List<Item> = listOfNotNull(
            Item(R.id.article_detail_bottom_toolbar_share, R.string.bottom_toolbar_share),
            Item(R.id.article_detail_bottom_toolbar_bookmarks, R.string.bottom_toolbar_bookmark),
            Item(R.id.article_detail_bottom_toolbar_text_resize, R.string.bottom_toolbar_text_resize),
            Item(R.id.article_detail_bottom_toolbar_comments, R.string.bottom_toolbar_comments)
                .takeIf { siteId.isNotEmpty() },
        )

        /**
         * findViewById gives null when the item is absent, and the safe call then makes this a
         * no-op.
         */
        fun updateBookmark(view: BottomToolbarView, bookmarked: Boolean) {
            view.findViewById<TextView>(R.id.article_detail_bottom_toolbar_bookmarks)?.apply {
                isSelected = bookmarked
                setText(if (bookmarked) R.string.bottom_toolbar_bookmarked else R.string.bottom_toolbar_bookmark)
            }
        }

        fun updateShare(view: BottomToolbarView, visible: Boolean) {
            view.findViewById<TextView>(R.id.article_detail_bottom_toolbar_share)?.isVisible = visible
        }

        /**
         * With an empty siteId createItems leaves this item out, so this call does nothing.
         */
        fun updateComments(view: BottomToolbarView, visible: Boolean) {
            view.findViewById<TextView>(R.id.article_detail_bottom_toolbar_comments)?.isVisible = visible
        }
    }
}
