/*
 * Hosts the article detail screen, showing the articles either as ViewPager2 pages or as one
 * ArticleFragment child, with a bottom toolbar, an index badge or scrolling toolbar, ads,
 * snackbars and several dialogs. It works as an MVIKotlin view: user actions go through emitEvent
 * into eventRelay, and the view model bound in onViewCreated subscribes to them through events().
 * State comes back through render, and one-off effects come back through handleSideEffect. Author
 * and comments results arrive as fragment results on the activity's fragment manager. The scroll
 * position goes out the same way on back navigation. fabToBottomNavigationAnim is created by
 * bindBottomToolbar, so it must exist before any show, hide or save of the bottom navigation.
 */
package com.jaltevio.article.ui.wrapper

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsSession
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.arkivanov.essenty.lifecycle.essentyLifecycle
import com.arkivanov.mvikotlin.core.rx.Disposable
import com.arkivanov.mvikotlin.core.rx.Observer
import com.arkivanov.mvikotlin.core.rx.internal.PublishSubject
import com.arkivanov.mvikotlin.core.view.ViewEvents
import com.arkivanov.mvikotlin.core.view.ViewRenderer
import com.arkivanov.mvikotlin.utils.internal.ensureNeverFrozen
import com.mardous.discreteseekbar.DiscreteSeekBar
import com.jaltevio.article.R
import com.jaltevio.article.databinding.FragmentArticleWrapperBinding
import com.jaltevio.article.ui.comments.VfCommentsFragment
import com.jaltevio.article.view.bottomanim.FabToBottomNavigationAnim
import com.jaltevio.article.view.bottomtoolbar.BottomToolbarBehavior
import com.jaltevio.article.view.bottomtoolbar.BottomToolbarView
import com.jaltevio.domain.model.ArticleUi
import com.jaltevio.domain.model.Author
import com.jaltevio.domain.model.Content
import com.jaltevio.domain.model.Topic
import com.jaltevio.domain.model.auth.AuthException
import com.jaltevio.domain.model.auth.SsoEventOrigin
import com.jaltevio.domain.model.auth.UserInfo
import com.jaltevio.navigation.FlowDestination
import com.jaltevio.navigation.ToFlowNavigatable
import com.jaltevio.navigation.navigateSafe
import com.jaltevio.sharedui.OnBackPressedDelegate
import com.jaltevio.sharedui.delegate.LoginDelegate
import com.jaltevio.sharedui.view.NestedScrollViewBehavior
import article.ArticleFragment
import auth.AuthErrorHandler
import authors.AuthorListSheet
import app.config.AppConfig
import content.ContentType
import customtabs.CustomTabsHelper
import customtabs.CustomTabsManager
import destinations.AppDestinations
import device.isTablet
import extensions.colorStateList
import extensions.gone
import extensions.isFinishingOrDestroyed
import extensions.isTeadsArticle
import extensions.viewBinding
import extensions.visible
import flows.throttleFirst
import helpers.CoordinatorHelper
import helpers.SnackbarHelper
import helpers.ToolbarHelper
import navigation.ExternalNavigator
import logging.Logger
import login.AuthMessageHandler
import network.NetworkChecker
import prefs.UserPrefManager
import app.state.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import reactivecircus.flowbinding.android.view.clicks
import javax.inject.Inject
import com.jaltevio.sharedui.R as SharedUiR
import sharing.R as SharingR
import strings.R as StringsR

/**
 * Acts as both the event source (ViewEvents) and the renderer (ViewRenderer) for the view model's
 * binding, so one instance is both input and output of that loop.
 */
class ArticleWrapperFragment :
    ArticleBaseFragment(R.layout.fragment_article_wrapper),
    ViewEvents<ArticleWrapperEvent>,
    ViewRenderer<ArticleWrapperModel> {

    /**
     * Holds the back-press registration made in onViewCreated through registerBackPressedCallback.
     */
    private val onBackPressedDelegate = OnBackPressedDelegate()

    /**
     * Holds the auth callback registered in onCreate through registerAuthCallback.
     */
    private val loginDelegate = LoginDelegate()

    /**
     * Resolved against the current view, so any use before onCreateView or after onDestroyView has
     * no view to bind.
     */
    private val binding by viewBinding(FragmentArticleWrapperBinding::bind)

    /**
     * Recreated by each bindBottomToolbar call, after the previous one is cancelled.
     * showBottomNavigation, hideBottomNavigation and the save and restore overrides all read it,
     * so they fail if bindBottomToolbar has not yet run.
     */
    private lateinit var fabToBottomNavigationAnim: FabToBottomNavigationAnim

    private val viewModel: ArticleWrapperViewModel by viewModels()

    private val args: ArticleWrapperArgs by navArgs()

    @Inject
    lateinit var linkDispatcherNavigatable: ExternalNavigator

    @Inject
    lateinit var userPrefManager: UserPrefManager

    @Inject
    lateinit var networkChecker: NetworkChecker

    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var coroutineScope: CoroutineScope

    /**
     * Written only by render from the model and read when building video and content routes, so it
     * stays null until the first render.
     */
    var topic: Topic? = null
        private set

    private val customTabsManager: CustomTabsManager = CustomTabsManager()

    /**
     * Keeps the bottom toolbar collector so setupBottomToolbarClicks can cancel it before starting
     * a new one.
     */
    private var bottomToolbarClicksJob: Job? = null

    init {
        // Called once at construction, before any field below is used.
        ensureNeverFrozen()
    }

    /**
     * Single stream behind events(). Every emitEvent call pushes into it, and only observers
     * subscribed at that moment receive the event.
     */
    private val eventRelay: PublishSubject<ArticleWrapperEvent> = PublishSubject()

    /**
     * One callback object for the fragment's whole life. It is registered in setupPager and
     * unregistered in onDestroyView, so a new pager view never keeps a stale registration.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // The view model is told the new index directly, and the same index is also emitted as
            // an event for the store. For example, swiping to the third page passes 2 to both.
            viewModel.onPageSelected(position)
            emitEvent(ArticleWrapperEvent.PageSelected(position))
            // Scroll flags are reset on each page change so the new page starts from the toolbar's
            // default state.
            resetToolbar()
        }
    }

    /**
     * Installed on the bottom container by attachBottomToolbarBehavior; both the start and the end
     * of a nested scroll hide the bottom navigation.
     */
    private val bottomToolbarBehavior = BottomToolbarBehavior(
        object : NestedScrollViewBehavior.Listener {
            override fun onNestedScrollStarted() {
                hideBottomNavigation()
            }

            override fun onNestedScrollFinished() {
                hideBottomNavigation()
            }
        }
    )

    /**
     * Created lazily by setLoadingVisible and then reused for every later show or dismiss.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Cleared only in showTextResizeDialog when a showing dialog is cancelled. render and the
     * text-resize menu item test it against null to decide whether to open or report a first
     * opening.
     */
    private var textResizeDialog: Dialog? = null

    /**
     * Shared by the back press, the index badge and the toolbar navigation icon.
     */
    private fun navigateBackWithScrollPosition() {
        // Only when no child fragment is on this fragment's own back stack does it report
        // BackClicked and publish the pager's current item. For example, leaving from page 4 puts
        // 4 under the scroll-position key for whoever listens on the activity.
        if (childFragmentManager.backStackEntryCount <= 0) {
            emitEvent(ArticleWrapperEvent.BackClicked)
            requireActivity().supportFragmentManager.setFragmentResult(
                SCROLL_POSITION_REQUEST_KEY,
                bundleOf(SCROLL_POSITION to binding.vpArticleDetail.currentItem)
            )
        }
        // On the graph's start destination there is nothing to pop, so back leaves the app.
        if (!findNavController().popBackStack()) requireActivity().finish()
    }

    /**
     * Checks the network before any navigation and shows the offline snackbar instead when there
     * is none. YOUTUBE_VIDEO takes the full-screen route, and every other type takes the video
     * route; both carry the current topic, which may be null.
     */
    fun navigateToVideoOrArticle(articleUi: ArticleUi, contentType: ContentType, content: Content) {
        if (!networkChecker.isNetworkAvailable) {
            showNetworkError()
            return
        }
        if (contentType == ContentType.YOUTUBE_VIDEO) {
            findNavController().navigate(
                ArticleWrapperFragmentDirections.toFullScreenVideo(
                    articleUi,
                    topic,
                    content,
                )
            )
        } else {
            findNavController().navigate(
                ArticleWrapperFragmentDirections.toVideo(
                    articleUi,
                    topic,
                    content,
                )
            )
        }
    }

    fun navigateToContent(content: Content) {
        // A null topic gives an empty kicker rather than blocking the navigation.
        val teaserKicker = topic?.name ?: ""
        findNavController().navigate(
            ArticleWrapperFragmentDirections.toContent(
                content,
                teaserKicker
            )
        )
    }

    /**
     * Only a count above 1 shows the index badge; a single page gets the scrolling toolbar.
     */
    fun hasMultiplePages() = args.articlesCount > 1

    /**
     * Rebuilds the toolbar items for the article's site, with an empty site id when no article is
     * known yet, as in onViewCreated. It then replaces the fab animation so it drives the fresh
     * container.
     */
    private fun bindBottomToolbar(article: ArticleUi?) {
        attachBottomToolbarBehavior()
        val siteId = article?.siteId ?: ""
        val bottomNavigationItems = BottomToolbarView.Menu.createItems(requireActivity(), siteId)

        binding.btvArticleDetail.setItems(bottomNavigationItems, siteId)

        // isInitialized avoids touching the lateinit on the first call, and cancel stops a running
        // animation before the field is overwritten.
        if (::fabToBottomNavigationAnim.isInitialized) {
            fabToBottomNavigationAnim.cancel()
        }
        fabToBottomNavigationAnim = FabToBottomNavigationAnim(
            binding.fabArticleDetail,
            binding.llArticleDetailBottomContainer,
            resources.getDimensionPixelSize(R.dimen.article_detail_fab_margin)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered on the fragment lifecycle in onCreate. Errors are shown against the
        // coordinator layout, and a successful login that started from a bookmark replays
        // BookmarkClicked.
        registerAuthCallback(this, lifecycle, object : AuthMessageHandler() {
            override fun onAuthException(authException: AuthException) {
                AuthErrorHandler.showError(authException, binding.coolArticleDetail, requireActivity())
            }

            override fun onAuthSuccess(userInfo: UserInfo, ssoEventOrigin: SsoEventOrigin) {
                if (ssoEventOrigin is SsoEventOrigin.Bookmarks) {
                    emitEvent(ArticleWrapperEvent.BookmarkClicked)
                }
            }
        })
    }

    /**
     * Any dialog that is still showing is cancelled first and reported as closed, so at most one
     * resize dialog is visible at a time. A new dialog is then always built.
     */
    private fun showTextResizeDialog() {
        textResizeDialog?.let {
            if (it.isShowing) {
                it.cancel()
                textResizeDialog = null
                emitEvent(ArticleWrapperEvent.TextResizeClosed)
            }
        }
        // Each opening gets its own controller, which the four dialog callbacks and the seek bar
        // share.
        val textResizeController = TextResizeController()
        // All four callbacks report TextResizeClosed. The first saves the chosen scale, the second
        // and fourth reset it, and the third applies the default scale.
        ArticleDialogs.createTextResizeDialog(
            requireActivity(),
            { _, _ ->
                emitEvent(ArticleWrapperEvent.TextResizeClosed)
                textResizeController.saveFontScaleDisplayMetrics()
            },
            { _, _ ->
                emitEvent(ArticleWrapperEvent.TextResizeClosed)
                textResizeController.resetFontScaleDisplayMetrics()
            },
            { _, _ ->
                emitEvent(ArticleWrapperEvent.TextResizeClosed)
                textResizeController.setDefaultFontScale()
            },
            {
                emitEvent(ArticleWrapperEvent.TextResizeClosed)
                textResizeController.resetFontScaleDisplayMetrics()
            }
        ).also { dialog ->
            textResizeDialog = dialog
            dialog.show()

            // Looked up after show(), since the dialog's content views are only created once it is
            // shown. The cast throws if the view is missing or is not a DiscreteSeekBar.
            val seekBar = dialog.findViewById<View>(R.id.text_size_seekbar) as DiscreteSeekBar
            // The seek bar is loaded from the stored preference before its listeners are attached.
            textResizeController.applyTextResizeToSeekBar(userPrefManager, seekBar)
            textResizeController.setupSeekBarListeners()
        }
        emitEvent(ArticleWrapperEvent.TextResizeOpened)
    }

    /**
     * Content states go to the snackbar path and Loading states go to the dialog path.
     */
    private fun handleUiState(state: UiState) {
        when (state) {
            is UiState.Content -> handleArticleError(state)
            is UiState.Loading -> handleArticleAction(state)
        }
    }

    /**
     * Each Loading value maps to exactly one dialog: Initial to auth, Idle to retry, Refreshing to
     * info, Failed to confirm.
     */
    private fun handleArticleAction(action: UiState.Loading) {
        when (action) {
            UiState.Loading.Initial -> showAuthDialog()
            UiState.Loading.Idle -> showRetryDialog()
            UiState.Loading.Refreshing -> showInfoDialog()
            UiState.Loading.Failed -> showConfirmDialog()
        }
    }

    /**
     * Dispatches a throttled bottom toolbar click by menu id. An id outside the four handled ones
     * throws.
     */
    private fun handleToolbarMenuItem(menuItemId: Int) {
        when (menuItemId) {
            R.id.article_detail_bottom_toolbar_share -> {
                // Both strings are resolved here so the event carries ready text rather than
                // resource ids.
                val articleTitle = resources.getString(R.string.share_article_title)
                val shareIdType = resources.getString(SharingR.string.share_id_type)
                emitEvent(ArticleWrapperEvent.ShareClicked(articleTitle, shareIdType))
            }

            R.id.article_detail_bottom_toolbar_bookmarks -> {
                emitEvent(ArticleWrapperEvent.BookmarkClicked)
            }

            R.id.article_detail_bottom_toolbar_text_resize -> {
                // Passes true only when no resize dialog is currently held, then opens or reopens
                // it.
                viewModel.onTextResizeClicked(textResizeDialog == null)
                showTextResizeDialog()
            }

            R.id.article_detail_bottom_toolbar_comments -> {
                emitEvent(ArticleWrapperEvent.CommentsClicked)
            }

            else -> throw IllegalArgumentException("Unknown menu item!")
        }
    }

    /**
     * Runs on every article load. With several pages it shows the count badge and makes it a back
     * control. Otherwise it hides the badge, makes the toolbar scroll away and installs it as the
     * support action bar with back on its navigation icon.
     */
    private fun setupToolbar() {
        if (hasMultiplePages()) {
            binding.fabIndex.isVisible = true
            binding.llIndex.setOnClickListener {
                navigateBackWithScrollPosition()
            }
            updateCountBadge()
        } else {
            binding.fabIndex.isGone = true
            CoordinatorHelper.addScrollingFlags(binding.root, binding.tbArticleDetail)
            (activity as AppCompatActivity).setSupportActionBar(binding.tbArticleDetail)
            binding.tbArticleDetail.setNavigationOnClickListener {
                navigateBackWithScrollPosition()
            }
        }
    }

    /**
     * Styles the badge from the argument article's filtered flag: filtered gives black text on the
     * filled circle, otherwise primary-colour text on the outline circle.
     */
    private fun updateCountBadge() {
        val isCurrentFilteredArticle = articleUi.isFiltered
        val textColor = if (isCurrentFilteredArticle) {
            android.R.color.black
        } else {
            SharedUiR.color.colorPrimary
        }
        binding.tvArticleDetailCount.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                textColor
            )
        )

        val backgroundRes = if (isCurrentFilteredArticle) {
            SharedUiR.drawable.shape_article_index_filled_circle_background
        } else {
            SharedUiR.drawable.shape_article_index_circle_background
        }
        binding.ivArticleDetailIndex.setImageDrawable(
            ContextCompat.getDrawable(
                requireActivity(),
                backgroundRes
            )
        )

        // Shows the total article count from the arguments, for example "12", not the current page
        // index.
        binding.tvArticleDetailCount.text = "${args.articlesCount}"
    }

    fun isSingleArticle() = args.singleArticle

    /**
     * Called from render only while the pager has no adapter, so the transformer, adapter and page
     * callback are set up once per view.
     */
    private fun setupPager() {
        val size = resources.getDimensionPixelSize(R.dimen.article_detail_page_margin)
        binding.vpArticleDetail.apply {
            setPageTransformer(MarginPageTransformer(size))
            // Keeps one neighbouring page on each side created beyond the visible one.
            offscreenPageLimit = 1
            // Pages are children of this fragment and follow its lifecycle; a null pager source
            // becomes an empty list.
            adapter = ArticleWrapperPagerAdapter(
                childFragmentManager,
                lifecycle,
                args.pagerSource.orEmpty(),
            )

            registerOnPageChangeCallback(pageChangeCallback)
        }
    }

    private fun showAuthDialog() {
        // Skipped while the activity is finishing or destroyed, since there would be no live
        // window for the dialog. The same guard opens each of the dialog methods below.
        if (requireActivity().isFinishingOrDestroyed()) {
            return
        }

        // The first button emits CloseClicked and the second pops the navigation back stack.
        ArticleDialogs.createAuthDialog(
            requireActivity(),
            { _, _ -> emitCloseEvent() },
            { _, _ -> navigateBack() }
        ).show()
    }

    private fun showConfirmDialog() {
        if (requireActivity().isFinishingOrDestroyed()) {
            return
        }

        // Uses the same two actions as the auth dialog: close event or pop back.
        ArticleDialogs.createConfirmDialog(
            requireActivity(),
            { _, _ -> emitCloseEvent() },
            { _, _ -> navigateBack() }
        ).show()
    }

    private fun showInfoDialog() {
        if (requireActivity().isFinishingOrDestroyed()) {
            return
        }

        // The only action simply dismisses the dialog, without any event or navigation.
        val listener = DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() }
        ArticleDialogs.createInfoDialog(requireActivity(), listener).show()
    }

    private fun showRetryDialog() {
        if (requireActivity().isFinishingOrDestroyed()) {
            return
        }

        // Any click on this dialog pops back.
        val listener = DialogInterface.OnClickListener { _, _ -> navigateBack() }
        ArticleDialogs.createRetryDialog(requireActivity(), listener).show()
    }

    private fun emitCloseEvent() {
        emitEvent(ArticleWrapperEvent.CloseClicked)
    }

    /**
     * The view check drops ads that arrive after the view is gone, since binding would have
     * nothing to resolve.
     */
    private fun addAdView(view: View, adPlacement: String) {
        if (this.view == null)
            return

        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Any earlier ad is removed so the container holds only this one.
        replaceChildView(binding.flArticleDetailAd, view)
        // A hide-ad side effect may have hidden the container before
        binding.flArticleDetailAd.isVisible = true

        // Only the "bottom" placement changes constraints, and once applied they stay for the rest
        // of this view's life.
        if (adPlacement == "bottom") {
            applyAdConstraints()
        }
    }

    // Pins the ad to the bottom of the screen and places the content above it
    private fun applyAdConstraints() {
        val set = ConstraintSet()
        // Cloning copies every current constraint, so only the four changes below differ from the
        // layout.
        set.clone(binding.clArticleDetail)
        // The ad's top link is cleared so it is anchored only at the bottom.
        set.clear(binding.flArticleDetailAd.id, TOP)
        set.connect(binding.flArticleDetailAd.id, BOTTOM, PARENT_ID, BOTTOM)
        set.connect(binding.coolArticleDetail.id, BOTTOM, binding.flArticleDetailAd.id, TOP)
        set.connect(binding.coolArticleDetail.id, TOP, PARENT_ID, TOP)
        set.applyTo(binding.clArticleDetail)
    }

    private fun hideAdView() {
        // Only hides the container; the ad view itself stays inside it until the next ad replaces
        // it.
        binding.flArticleDetailAd.isGone = true
    }

    private fun showBookmarkedSnackbar() {
        SnackbarHelper.showSnackbar(
            binding.coolArticleDetail,
            binding.btvArticleDetail,
            getString(StringsR.string.teaser_list_bookmarked)
        )
    }

    private fun showUnbookmarkedSnackbar() {
        SnackbarHelper.showSnackbar(
            binding.coolArticleDetail,
            binding.btvArticleDetail,
            getString(StringsR.string.teaser_list_unbookmarked)
        )
    }

    /**
     * Opens the author sheet as a child of this fragment and reports which authors were shown.
     */
    fun showAuthors(authors: List<Author>) {
        AuthorListSheet.show(childFragmentManager, authors)
        emitEvent(ArticleWrapperEvent.AuthorsShown(authors))
    }

    /**
     * Does nothing, not even the snackbar, when no current page fragment can be found. Otherwise
     * it reloads that page before confirming the follow.
     */
    private fun onAuthorFollowed() {
        getCurrentPageFragment()?.let {
            it.reloadArticle(null)
            SnackbarHelper.showSnackbar(
                binding.coolArticleDetail,
                binding.btvArticleDetail,
                getString(R.string.snackbar_authors_follow)
            )
        }
    }

    /**
     * Mirrors onAuthorFollowed, with the unfollow message.
     */
    private fun onAuthorUnfollowed() {
        getCurrentPageFragment()?.let {
            it.reloadArticle(null)
            SnackbarHelper.showSnackbar(
                binding.coolArticleDetail,
                binding.btvArticleDetail,
                getString(R.string.snackbar_authors_unfollow)
            )
        }
    }

    /**
     * A hide request before any dialog exists is a no-op. Otherwise the dialog is created on first
     * need and then shown or dismissed.
     */
    private fun setLoadingVisible(visible: Boolean) {
        if (loadingDialog == null && !visible)
            return

        if (loadingDialog == null)
            loadingDialog = ArticleDialogs.createLoadingDialog(requireActivity())

        if (visible) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Hides the pager and adds a new ArticleFragment under the single-article tag, the tag
     * getCurrentPageFragment looks up when the pager is hidden.
     */
    private fun showSingleArticle(articleUi: ArticleUi) {
        binding.vpArticleDetail.gone()
        binding.flArticleDetailSingle.visible()

        val fragment: Fragment = ArticleFragment.newInstance(articleUi)

        // Uses add rather than replace, so each call puts another fragment into the container;
        // commitAllowingStateLoss lets it run even after state has been saved.
        childFragmentManager.beginTransaction()
            .add(R.id.flArticleDetailSingle, fragment, ArticleFragment.fragmentTag())
            .commitAllowingStateLoss()
    }

    /**
     * Does not render the article itself. It builds a comments URL from the article id and url and
     * navigates to the comments destination; a missing url only logs.
     */
    private fun showArticle(articleUi: ArticleUi) {
        if (requireActivity().isFinishingOrDestroyed()) {
            return
        }

        resetToolbar()

        val url = articleUi.url
        if (url == null) {
            Logger.error("ArticleUi does not have url!")
            return
        }
        val commentsResult = VfCommentsFragment.buildCommentsUrl(articleUi.id, url)
        val commentsSource = commentsResult.getOrNull()
        // Navigation needs both a successful build and a non-empty result. A failure or empty
        // string falls back to Refreshing, which shows the info dialog.
        if (commentsResult.isSuccess && !commentsSource.isNullOrEmpty()) {
            val dest = ArticleWrapperFragmentDirections.toComments(commentsSource, isSingleArticle())
            findNavController().navigate(dest)
        } else {
            handleArticleAction(UiState.Loading.Refreshing)
        }
    }

    /**
     * fromAd true rebuilds the toolbar and animation for the given article first. The fab path
     * passes false and null, so it only animates the existing items in.
     */
    fun showBottomNavigation(fromAd: Boolean, article: ArticleUi?) {
        if (fromAd) {
            bindBottomToolbar(article)
        }
        fabToBottomNavigationAnim.showNavigationView()
    }

    /**
     * The order matters: showBottomNavigation(true) builds new toolbar items, and only then is the
     * click collector restarted on those items. The bookmark item, the toolbar and the loaded
     * event follow.
     */
    fun onArticleLoaded(articleUi: ArticleUi) {
        showBottomNavigation(true, articleUi)
        setupBottomToolbarClicks()
        // The article's bookmark state is what drives the bookmark item here.
        updateBookmarkItem(articleUi.isBookmarked)
        setupToolbar()
        val isTablet = requireActivity().isTablet()
        val isScrimEnabled = resources.getBoolean(R.bool.isScrimEnabledForFlavor)
        emitEvent(ArticleWrapperEvent.ArticleLoaded(articleUi, isTablet, isScrimEnabled))
    }

    /**
     * A missing "author_result" key reads as false and is treated as an unfollow.
     */
    private fun onAuthorResult(
        @Suppress("UNUSED_PARAMETER") requestKey: String,
        bundle: Bundle
    ) {
        if (bundle.getBoolean("author_result")) {
            onAuthorFollowed()
        } else {
            onAuthorUnfollowed()
        }
    }

    private fun onCommentsResult(
        @Suppress("UNUSED_PARAMETER") requestKey: String,
        bundle: Bundle
    ) {
        // Only a true flag pops this fragment off the navigation stack; false or a missing key
        // does nothing.
        val isArticleTeadsFlow = bundle.getBoolean("comments_result", false)
        if (isArticleTeadsFlow) {
            findNavController().popBackStack()
        }
    }

    /**
     * The view is detached from any previous parent first, because Android refuses to add a view
     * that still has one.
     */
    private fun replaceChildView(parentLayout: ViewGroup, childView: View) {
        if (parentLayout.childCount > 0) {
            parentLayout.removeAllViews()
        }

        (childView.parent as? ViewGroup)?.removeView(childView)
        parentLayout.addView(childView)
    }

    /**
     * Returns null when the tagged fragment is absent or is not an ArticleFragment. For example,
     * the pager on page 2 looks up "f2".
     */
    private fun getCurrentPageFragment(): ArticleFragment? {
        // ViewPager2 pages are tagged "f" + position by their adapter
        val tag = if (binding.vpArticleDetail.isVisible) {
            "f" + binding.vpArticleDetail.currentItem
        } else {
            ArticleFragment.fragmentTag()
        }
        return childFragmentManager.findFragmentByTag(tag) as? ArticleFragment
    }

    /**
     * Evaluated on every access; without an article argument it yields ArticleUi.empty(), so
     * callers never see null.
     */
    private val articleUi
        get() = args.articleUi ?: ArticleUi.empty()

    private fun hideLoading() {
        binding.flArticleDetailLoading.isGone = true
    }

    /**
     * Toggles the inline loading overlay, which is separate from the progress dialog in
     * setLoadingVisible.
     */
    private fun showLoading() {
        binding.flArticleDetailLoading.isVisible = true
    }

    private fun navigateBack() {
        findNavController().popBackStack()
    }

    /**
     * Asks the activity, which must implement ToFlowNavigatable, to open another article detail
     * flow.
     */
    private fun navigateToArticle(articleUi: ArticleUi) {
        (activity as ToFlowNavigatable).navigateTo(
            FlowDestination.ArticleDetail(
                articleUi,
                false,
                0,
            )
        )
    }

    private fun updateBookmarkItem(visible: Boolean) {
        BottomToolbarView.Menu.updateBookmark(binding.btvArticleDetail, visible)
    }

    /**
     * Hands login to the activity flow with the origin, which comes back in the auth success
     * callback registered in onCreate.
     */
    private fun navigateToLogin(origin: SsoEventOrigin) {
        (requireActivity() as ToFlowNavigatable).navigateTo(
            FlowDestination.Login(origin)
        )
    }

    private fun updateShareItem(visible: Boolean) {
        BottomToolbarView.Menu.updateShare(binding.btvArticleDetail, visible)
    }

    private fun updateCommentsItem(visible: Boolean) {
        // Teads articles keep the comments item as it is, whatever visibility is requested.
        if (isTeadsArticle()) {
            return
        }
        BottomToolbarView.Menu.updateComments(binding.btvArticleDetail, visible)
    }

    /**
     * true puts the toolbar drawable behind it, and false removes any background.
     */
    private fun setToolbarBackground(forText: Boolean) {
        if (forText) {
            binding.tbArticleDetail.setBackgroundResource(R.drawable.article_detail_toolbar_bg)
        } else {
            binding.tbArticleDetail.background = null
        }
    }

    private fun resetToolbar() {
        ToolbarHelper.resetScrollFlags(binding.tbArticleDetail)
    }

    /**
     * Empty shows the offline text and Error shows the network error text, both as error
     * snackbars.
     */
    private fun handleArticleError(uiState: UiState.Content) {
        when (uiState) {
            is UiState.Content.Empty -> showSnackbar(StringsR.string.offline_text)
            is UiState.Content.Error -> showSnackbar(R.string.network_error_text)
        }
    }

    private fun showNetworkError() {
        // Goes through the same UiState path as view-model effects, so it shows the offline
        // snackbar.
        handleUiState(UiState.Content.Empty)
    }

    /**
     * The cast throws unless the bottom container's direct parent is a CoordinatorLayout.
     */
    private fun attachBottomToolbarBehavior() {
        val layoutParams = binding.llArticleDetailBottomContainer.layoutParams
        (layoutParams as CoordinatorLayout.LayoutParams).behavior = bottomToolbarBehavior
    }

    /**
     * Called by the scroll behavior on every nested scroll start and finish.
     */
    fun hideBottomNavigation() {
        fabToBottomNavigationAnim.hideNavigationView()
    }

    private fun showSnackbar(@StringRes textResourceId: Int) {
        SnackbarHelper.showErrorSnackbar(
            binding.coolArticleDetail,
            binding.btvArticleDetail,
            resources.getString(textResourceId)
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the animation's state with the fragment; this needs bindBottomToolbar to have run
        // in onViewCreated.
        fabToBottomNavigationAnim.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The bundle is null on a fresh start, and the animation receives it as is.
        fabToBottomNavigationAnim.onRestoreInstanceState(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Bound in onStart and unbound in onStop, so a session is only available between those
        // callbacks.
        customTabsManager.bindService(requireActivity())
    }

    override fun onStop() {
        super.onStop()
        customTabsManager.unbindService(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Re-registered on every resume. A new listener for the same key replaces the earlier one,
        // and it ends with the view lifecycle.
        registerCommentsResultListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pager belongs to the destroyed view while the callback is a fragment field, so it
        // must be detached here.
        binding.vpArticleDetail.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    private fun setupFab() {
        // Collects fab clicks only while the fragment is resumed; each click brings the bottom
        // navigation back without rebuilding it.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                binding.fabArticleDetail.clicks().collect {
                    showBottomNavigation(false, null)
                }
            }
        }
        ImageViewCompat.setImageTintList(
            binding.fabArticleDetail,
            requireActivity().colorStateList(SharedUiR.color.colorOnPrimary)
        )
    }

    fun registerAuthCallback(fragment: Fragment?, lifecycle: Lifecycle, callback: AuthMessageHandler) {
        // Delegates to loginDelegate, which registers the callback against the given lifecycle.
        loginDelegate.register(fragment, lifecycle, callback)
    }

    fun registerBackPressedCallback(activity: FragmentActivity?, lifecycle: Lifecycle, onBackPressed: () -> Unit) {
        // Delegates to onBackPressedDelegate for the given activity and lifecycle.
        onBackPressedDelegate.register(activity, lifecycle, onBackPressed)
    }

    private fun registerAuthorResultListener() {
        // Listens on the activity's fragment manager, with the view's lifecycle, for results
        // published under AUTHOR_REQUEST_KEY.
        requireActivity()
            .supportFragmentManager
            .setFragmentResultListener(AUTHOR_REQUEST_KEY, viewLifecycleOwner, ::onAuthorResult)
    }

    private fun registerCommentsResultListener() {
        requireActivity()
            .supportFragmentManager
            .setFragmentResultListener(COMMENTS_REQUEST_KEY, viewLifecycleOwner, ::onCommentsResult)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order is deliberate: bindBottomToolbar(null) creates the animation before any
        // article or fab click can use it, and the view model binds only after listeners exist.
        setupBottomToolbarClicks()
        setupFab()
        bindBottomToolbar(null)
        registerAuthorResultListener()
        // Binding uses the view lifecycle, so rendering and event subscription stop with the view.
        viewModel.bind(
            this,
            viewLifecycleOwner.essentyLifecycle()
        )

        // Runs only when an article came with the arguments. isSingleArticle() true waits for
        // layout and goes through showArticle; false adds the single ArticleFragment directly.
        if (args.articleUi != null) {
            val initialArticle = articleUi
            Logger.debug("onViewCreated: ArticleUi received as extra: " + initialArticle.id)
            if (isSingleArticle()) {
                renderArticleWhenLaidOut(initialArticle)
            } else {
                showSingleArticle(initialArticle)
            }
        }

        // Registered on the fragment lifecycle and routed through the same back path as the
        // toolbar controls.
        registerBackPressedCallback(activity, lifecycle) {
            navigateBackWithScrollPosition()
        }
    }

    /**
     * doOnLayout runs at once if the toolbar is already laid out, otherwise after its next layout.
     * A toolbar measured at zero height never triggers showArticle.
     */
    fun renderArticleWhenLaidOut(articleUi: ArticleUi) {
        binding.tbArticleDetail.doOnLayout { view ->
            if (view.measuredHeight > 0) {
                showArticle(articleUi)
            }
        }
    }

    /**
     * Copies the topic first, then reopens the text resize dialog only if the model wants it and
     * none is held.
     */
    override fun render(model: ArticleWrapperModel) {
        topic = model.topic
        if (textResizeDialog == null && model.isTextResizeVisible) {
            showTextResizeDialog()
        }

        if (model.layoutMode == ArticleLayoutMode.PAGER) {
            // The adapter is created once; later renders only update items.
            if (binding.vpArticleDetail.adapter == null) {
                setupPager()
            }
            // Items are pushed only when the counts differ. For example, 0 items against 5
            // articles updates, while 5 changed articles of the same count do not. Null articles
            // are skipped by let.
            if (binding.vpArticleDetail.adapter?.itemCount != model.articles?.size) {
                model.articles?.let { updatePagerItems(it, model.currentPosition) }
            }
        } else if (model.layoutMode == ArticleLayoutMode.SINGLE) {
            // Switches to single mode once: after showSingleArticle the pager is gone, so later
            // renders skip this branch.
            if (binding.vpArticleDetail.isVisible && model.article != null) {
                showSingleArticle(model.article)
            }
        }
    }

    /**
     * Maps each one-off effect from the view model to a single UI action. ShowLoading and
     * HideLoading drive the overlay, and ShowProgress and HideProgress drive the dialog.
     */
    fun handleSideEffect(sideEffect: ArticleWrapperSideEffect) {
        when (sideEffect) {
            ArticleWrapperSideEffect.ShowLoading -> showLoading()
            ArticleWrapperSideEffect.HideLoading -> hideLoading()
            is ArticleWrapperSideEffect.ShowAd -> addAdView(sideEffect.ad.view, sideEffect.placement)
            ArticleWrapperSideEffect.HideAd -> hideAdView()
            ArticleWrapperSideEffect.Bookmarked -> {
                showBookmarkedSnackbar()
                updateBookmarkItem(true)
            }

            ArticleWrapperSideEffect.Unbookmarked -> {
                showUnbookmarkedSnackbar()
                updateBookmarkItem(false)
            }

            ArticleWrapperSideEffect.ShowProgress -> setLoadingVisible(true)
            ArticleWrapperSideEffect.HideProgress -> setLoadingVisible(false)
            ArticleWrapperSideEffect.ShowPaywall -> navigateToPaywall()
            is ArticleWrapperSideEffect.ShareVisibility -> updateShareItem(sideEffect.visible)
            is ArticleWrapperSideEffect.CommentsVisibility -> updateCommentsItem(sideEffect.visible)
            is ArticleWrapperSideEffect.ShowUiState -> handleUiState(sideEffect.state)
            is ArticleWrapperSideEffect.Login -> navigateToLogin(sideEffect.origin)
            is ArticleWrapperSideEffect.ToolbarBackground -> setToolbarBackground(sideEffect.visible)
            is ArticleWrapperSideEffect.StartActivity -> startActivity(sideEffect.intent)
            is ArticleWrapperSideEffect.OpenComments -> renderArticleWhenLaidOut(sideEffect.articleUi)
            is ArticleWrapperSideEffect.OpenUrl -> openUrlInCustomTab(sideEffect.url)
            is ArticleWrapperSideEffect.OpenArticle -> navigateToArticle(sideEffect.articleUi)
        }
    }

    /**
     * Every user action leaves this view through here.
     */
    fun emitEvent(event: ArticleWrapperEvent) {
        eventRelay.onNext(event)
    }

    override fun events(observer: Observer<ArticleWrapperEvent>): Disposable =
        eventRelay.subscribe(observer)

    /**
     * The session is null while the custom tabs service is not bound, and is passed on as such.
     */
    private fun openUrlInCustomTab(url: String) {
        val customTabsSession: CustomTabsSession? = customTabsManager.getSession()
        val customTabsIntent: CustomTabsIntent = CustomTabsHelper.getCustomTabsIntent(
            requireActivity(),
            customTabsSession,
            SharedUiR.drawable.ic_arrow_back_primary,
            SharedUiR.color.colorSurface,
        )
        val uri = Uri.parse(url)
        CustomTabsManager.openCustomTab(requireActivity(), customTabsIntent, uri, linkDispatcherNavigatable)
    }

    private fun setupBottomToolbarClicks() {
        // Each article load rebuilds the items, so the collector of the earlier items stops
        bottomToolbarClicksJob?.cancel()
        // The collector runs only while the view is resumed; each menu id is passed to
        // handleToolbarMenuItem.
        bottomToolbarClicksJob = lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Clicks from every item are merged into one stream and passed through
                // throttleFirst(500L) before dispatch.
                binding.btvArticleDetail.clicks.merge()
                    .throttleFirst(500L)
                    .collect {
                        handleToolbarMenuItem(it)
                    }
            }
        }
    }

    private fun navigateToPaywall() {
        // Uses navigateSafe rather than navigate for the paywall route.
        findNavController().navigateSafe(AppDestinations.Paywall())
    }

    /**
     * Expects the adapter from setupPager; the cast throws otherwise.
     */
    private fun updatePagerItems(
        articles: List<ArticleUi>,
        currentPosition: Int
    ) {
        val pagerAdapter = binding.vpArticleDetail.adapter as ArticleWrapperPagerAdapter
        pagerAdapter.apply {
            setItems(articles)
            notifyDataSetChanged()
        }
        with(binding.vpArticleDetail) {
            // Out-of-range positions are ignored. For example, with 5 items position 5 leaves the
            // pager where it is; a valid position jumps there without animation.
            if (currentPosition >= 0 && currentPosition < pagerAdapter.itemCount) {
                setCurrentItem(currentPosition, false)
            }
        }
    }

    companion object {
        /**
         * Listened for on the activity's fragment manager from onResume.
         */
        private const val COMMENTS_REQUEST_KEY = "comments_request"

        /**
         * Listened for on the activity's fragment manager from onViewCreated.
         */
        private const val AUTHOR_REQUEST_KEY = "author_request"

        /**
         * Request key under which the pager index is published on back navigation.
         */
        private const val SCROLL_POSITION_REQUEST_KEY = "scrollPositionRequest"
        /**
         * Bundle key holding the pager's current item, read by whoever listens on
         * SCROLL_POSITION_REQUEST_KEY.
         */
        private const val SCROLL_POSITION = "scrollPositionFromArticleDetail"
    }
}
