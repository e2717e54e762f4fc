package com.jaltevio.article.view.bottomtoolbar

import android.view.View
import com.jaltevio.sharedui.view.NestedScrollViewBehavior

/**
 * The bottom toolbar's behavior in the article screen's coordinator: reports the page's scrolls.
 */
class BottomToolbarBehavior(listener: Listener) : NestedScrollViewBehavior<View>(listener)
