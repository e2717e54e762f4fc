/*
 * Holds typed references to the views of fragment_article_wrapper, each looked up once by id in
 * bind. The root must be a ConstraintLayout, or the cast in bind throws ClassCastException. That
 * same root is also exposed as clArticleDetail. Any other id missing from the layout makes
 * requireViewById throw IllegalArgumentException, so the layout and this class must change
 * together.
 */
package com.jaltevio.article.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jaltevio.article.R
import com.jaltevio.article.view.bottomtoolbar.BottomToolbarView

/**
 * The view binding of fragment_article_wrapper, as its generator would write it.
 */
class FragmentArticleWrapperBinding private constructor(
    private val rootView: ConstraintLayout,
    val btvArticleDetail: BottomToolbarView,
    val clArticleDetail: ConstraintLayout,
    val coolArticleDetail: CoordinatorLayout,
    val fabArticleDetail: FloatingActionButton,
    val fabIndex: FrameLayout,
    val flArticleDetailAd: FrameLayout,
    val flArticleDetailLoading: FrameLayout,
    val flArticleDetailSingle: FrameLayout,
    val ivArticleDetailIndex: ImageView,
    val llArticleDetailBottomContainer: LinearLayout,
    val llIndex: LinearLayout,
    val tbArticleDetail: Toolbar,
    val tvArticleDetailCount: TextView,
    val vpArticleDetail: ViewPager2,
) : ViewBinding {

    /**
     * Returns the ConstraintLayout passed to bind.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Arguments are positional and must follow the constructor's order. Swapping two views of
         * the same type would compile but bind the wrong views.
         */
        @JvmStatic
        fun bind(view: View) = FragmentArticleWrapperBinding(
            view as ConstraintLayout,
            view.requireViewById(R.id.btvArticleDetail),
            view,
            view.requireViewById(R.id.coolArticleDetail),
            view.requireViewById(R.id.fabArticleDetail),
            view.requireViewById(R.id.fabIndex),
            view.requireViewById(R.id.flArticleDetailAd),
            view.requireViewById(R.id.flArticleDetailLoading),
            view.requireViewById(R.id.flArticleDetailSingle),
            view.requireViewById(R.id.ivArticleDetailIndex),
            view.requireViewById(R.id.llArticleDetailBottomContainer),
            view.requireViewById(R.id.llIndex),
            view.requireViewById(R.id.tbArticleDetail),
            view.requireViewById(R.id.tvArticleDetailCount),
            view.requireViewById(R.id.vpArticleDetail),
        )
    }
}
