/*
 * Runs a subscription paywall as a bottom-sheet dialog, with a feature carousel, a list of
 * purchasable packages, and loading, error and success panes. The fragment is an MVIKotlin view:
 * onViewCreated binds it to the view model as both renderer and event source, render() switches
 * panes for each incoming model, and user actions go back out as events through a PublishSubject.
 * The selectedPackage field is shared by showOfferings, onSelected, the subscribe button and the
 * PurchaseStarted branch of render. A main-thread handler drives carousel auto-advance, and every
 * page selection reschedules it.
 */
package com.jaltevio.subscription.ui

import analytics.AnalyticsRepository
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.arkivanov.essenty.lifecycle.essentyLifecycle
import com.arkivanov.mvikotlin.core.view.ViewEvents
import com.arkivanov.mvikotlin.core.view.ViewRenderer
import com.arkivanov.mvikotlin.core.rx.Disposable
import com.arkivanov.mvikotlin.core.rx.Observer
import com.arkivanov.mvikotlin.core.rx.internal.PublishSubject
import com.arkivanov.mvikotlin.utils.internal.ensureNeverFrozen
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayoutMediator
import com.jaltevio.domain.util.SubscriptionTrigger
import com.jaltevio.navigation.model.WebContentType
import com.jaltevio.subscription.R
import com.jaltevio.subscription.databinding.DialogSubscriptionBinding
import com.jaltevio.subscription.ui.features.FeatureItem
import com.jaltevio.subscription.ui.features.FeaturesAdapter
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import app.config.AppConfig
import confetti.ConfettiView
import consent.ConsentEvent
import consent.ConsentManager
import destinations.Destination
import errors.PurchaseErrorMapper
import errors.PurchaseFailure
import extensions.setupWithNavigation
import extensions.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import navigation.navigateTo

class SubscriptionDialogFragment : BaseDialogFragment(R.layout.dialog_subscription),
    ViewRenderer<SubscriptionModel>, ViewEvents<SubscriptionEvent> {
    private val viewModel: SubscriptionViewModel by viewModels()
    private val binding by viewBinding(DialogSubscriptionBinding::bind)

    @Inject
    lateinit var analyticsRepository: AnalyticsRepository

    @Inject
    lateinit var flavorConfigurable: AppConfig

    /**
     * Stays null until showOfferings runs, and then holds the first package by default. Until then
     * the subscribe button does nothing. It must be set before a PurchaseStarted model is
     * rendered, because that branch reads it with !!.
     */
    private var selectedPackage: Package? = null
    /**
     * Navigation arguments are parsed lazily from the fragment's arguments bundle on first access
     * through args. Accessing them before arguments are set throws IllegalStateException.
     */
    private val argsLazy = NavArgsLazy(SubscriptionArgs::class) {
        arguments
            ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    init {
        ensureNeverFrozen()
    }

    /**
     * Events pushed here reach only observers subscribed through events() at that moment. Nothing
     * is buffered for later subscribers.
     */
    private val events = PublishSubject<SubscriptionEvent>()

    /**
     * Lazy because resources needs the fragment to be attached. The order matters: onViewCreated
     * opens the pager at args.source.ordinal, so list position is what maps the dialog's source to
     * its first visible page.
     */
    private val features by lazy {
        listOf(
            FeatureItem(
                subtitle = resources.getString(R.string.feature_subtitle_digest),
                isFullScreen = true,
                imageResource = R.drawable.background_news_digest,
                logoImageResource = R.drawable.digest_logo,
                pageTrigger = SubscriptionTrigger.NEWS_DIGEST.value
            ),
            FeatureItem(
                title = resources.getString(R.string.feature_title_excl_offers),
                subtitle = resources.getString(R.string.feature_subtitle_excl_offers),
                imageResource = R.drawable.background_excl_offers,
                pageTrigger = SubscriptionTrigger.EXCLUSIVE_OFFERS.value
            ),
            FeatureItem(
                title = resources.getString(R.string.feature_title_t2s),
                subtitle = resources.getString(R.string.feature_subtitle_t2s),
                imageResource = R.drawable.background_t2s,
                pageTrigger = SubscriptionTrigger.TEXT_2_SPEECH.value
            ),
            FeatureItem(
                title = resources.getString(R.string.feature_title_ad_free),
                subtitle = resources.getString(R.string.feature_subtitle_ad_free),
                imageResource = R.drawable.background_ad_free,
                pageTrigger = SubscriptionTrigger.AD_FREE.value
            ),
            FeatureItem(
                title = resources.getString(R.string.feature_title_edit),
                subtitle = resources.getString(R.string.feature_subtitle_edit),
                imageResource = R.drawable.background_edit,
                pageTrigger = SubscriptionTrigger.MEN_EDIT.value
            ),
            FeatureItem(
                title = resources.getString(R.string.feature_title_puzzles),
                subtitle = resources.getString(R.string.feature_subtitle_puzzles),
                imageResource = R.drawable.background_puzzles,
                pageTrigger = SubscriptionTrigger.CROSSWORDS.value
            )
        )
    }

    /**
     * Bound to the main looper so the auto-scroll runnable touches the pager on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val autoScrollRunnable = Runnable { advanceCarousel() }

    /**
     * Moves one page forward and wraps at the end. With six features, page 2 goes to 3 and page 5
     * goes back to 0. Changing the page fires onPageSelected, which posts this runnable again, so
     * the carousel keeps cycling. Each shown page is also reported to analytics.
     */
    private fun advanceCarousel() {
        val nextItem = if (binding.viewPager.currentItem < features.size - 1) {
            binding.viewPager.currentItem + 1
        } else {
            0
        }

        binding.viewPager.setCurrentItem(nextItem)
        analyticsRepository.trackCarouselPage((binding.viewPager.adapter as FeaturesAdapter).getItem(nextItem))
    }

    /**
     * A null list means there is no current offering, and it is shown as a product-not-available
     * error. An empty list adds no views and leaves selectedPackage null.
     */
    private fun showOfferings(availablePackages: List<Package>?) {
        if (availablePackages == null) {
            showError(
                PurchasesError(
                    PurchasesErrorCode.ProductNotAvailableForPurchaseError,
                    PurchasesErrorCode.ProductNotAvailableForPurchaseError.description
                )
            )
            return
        }

        // Iterate over available packages and create equivalent subscription packages
        var id = 0
        // With an empty list this is -1, so no index ever counts as last.
        val lastIndex = availablePackages.size - 1

        // Each view is bound with the id of the view added before it, and the first gets 0. With
        // three packages, the first is bound with 0, the second with the first's id, and the third
        // with the second's id.
        availablePackages.forEachIndexed { index, subscriptionPackage ->
            val isFirst = index == 0
            val isLast = index == lastIndex
            if (isFirst) {
                selectedPackage = subscriptionPackage
            }
            val packageView = PackageView.create(requireContext(), subscriptionPackage, isFirst).apply {
                setOnClickListener {
                    onSelected(subscriptionPackage, it)
                }
            }

            binding.llOfferingsContainter.addView(packageView)
            packageView.bindLayout(
                binding.llOfferingsContainter,
                isFirst,
                isLast,
                id
            )
            id = packageView.id
        }
    }

    /**
     * Keeps a single selection: every package view in the container is cleared before the tapped
     * one is marked. The package behind it becomes the one purchased.
     */
    private fun onSelected(subscriptionPackage: Package, view: View) {
        binding.llOfferingsContainter.children.forEach { it.isSelected = false }
        view.isSelected = true
        selectedPackage = subscriptionPackage
    }

    /**
     * The error code is mapped to a title and message. The content, spinner and offerings are
     * hidden, and the dismiss button closes the dialog.
     */
    private fun showError(error: PurchasesError) {
        binding.apply {
            val message = PurchaseErrorMapper.map(error.code, resources)
            tvSubscriptionTitle.text = message.title
            clContent.visibility = View.INVISIBLE
            progressBar.visibility = View.GONE
            llOfferingsContainter.visibility = View.GONE
            layoutError.apply {
                errorContainer.visibility = View.VISIBLE
                tvErrorMessage.text = message.message
                dismissButton.setOnClickListener {
                    dismiss()
                }
            }
        }
    }

    /**
     * Switches to the success pane. A full-size confetti view is added to the window's root view
     * so it covers the whole sheet. A consent update is then launched in the fragment's lifecycle
     * scope.
     */
    private fun showWelcome() {
        binding.apply {
            tvSubscriptionTitle.text = resources.getText(R.string.subscription_welcome_title)
            tvSubscriptionSubtitle.text = resources.getText(R.string.subscription_welcome_subtitle)
            clContent.visibility = View.INVISIBLE
            progressBar.visibility = View.GONE
            llOfferingsContainter.visibility = View.GONE
            layoutError.errorContainer.visibility = View.GONE
            layoutSuccess.apply {
                val confettiView = ConfettiView(context)
                    .apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        setStyle(confettiStyle())
                    }
                (root.rootView as ViewGroup).addView(confettiView)
                successContainer.visibility = View.VISIBLE
                doneButton.setOnClickListener {
                    dismiss()
                }
            }
        }

        lifecycleScope.launch {
            ConsentManager.update(ConsentEvent.Update(true))
        }
    }

    /**
     * The page callback is registered before currentItem is set, so moving to startIndex already
     * goes through the callback. Any selection, manual or automatic, restarts the 5000 ms
     * countdown, so a swipe postpones the next auto-advance.
     */
    private fun setupFeaturePager(startIndex: Int) {
        binding.viewPager.apply {
            adapter = FeaturesAdapter(features)
            clipChildren = false
            clipToPadding = false
            offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    // Restart the auto-scroll timer whenever a page gets selected
                    val fragmentHandler = this@SubscriptionDialogFragment.handler
                    fragmentHandler.removeCallbacks(autoScrollRunnable)
                    fragmentHandler.postDelayed(autoScrollRunnable, 5000)
                }
            })

            currentItem = startIndex

            // Attach the TabLayout as page indicator of the pager
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }.attach()
        }
    }

    private fun showLoading() {
        binding.apply {
            clContent.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * The terms text is prefixed with the flavour's country code, and part of it becomes the
     * privacy link. If offerings have no current offering, showOfferings receives null and shows
     * the error pane.
     */
    private fun handleOfferings(offering: Offerings) {
        binding.apply {
            tvSubscriptionTerms.text =
                "${flavorConfigurable.getCountryCode()} ${resources.getString(R.string.subscription_terms_text)}"
            tvSubscriptionTerms.setupPrivacyLink()
            clContent.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
            layoutError.errorContainer.visibility = View.INVISIBLE
        }
        showOfferings(offering.current?.availablePackages)
    }

    /**
     * Subscribe emits PurchaseRequested only when a package is selected. Close records analytics
     * and then dismisses.
     */
    private fun setupClickListeners() {
        binding.apply {
            btnSubscribe.setOnClickListener {
                selectedPackage?.let { pkg ->
                    emitEvent(
                        SubscriptionEvent.PurchaseRequested(
                            requireActivity(),
                            pkg,
                            args.source.value
                        )
                    )
                }
            }

            btnClose.setOnClickListener {
                analyticsRepository.trackClose(trigger = args.source.value)
                dismiss()
            }
        }
    }

    /**
     * Assumes the dialog is a BottomSheetDialog. The sheet is opened fully expanded, and
     * skipCollapsed makes a downward drag hide it rather than stop at a collapsed height.
     */
    private fun expandBottomSheet(dialog: DialogInterface) {
            dialog.let {
                val bottomSheetDialog = it as BottomSheetDialog
                val bottomSheet =
                    bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                bottomSheet?.let {

                    val behavior = BottomSheetBehavior.from(bottomSheet)

                    // Set the behavior state to expanded
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED

                    behavior.skipCollapsed = true

                }
            }
        }

    /**
     * Covers closing by back press or by tapping outside. The close button tracks on its own,
     * since dismiss() does not go through onCancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        analyticsRepository.trackClose(trigger = args.source.value)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending handler messages with what 0, which includes runnables posted through
        // postDelayed, so the carousel stops advancing.
        handler.removeMessages(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binding follows the view lifecycle rather than the fragment's.
        viewModel.bind(this, viewLifecycleOwner.essentyLifecycle())

        setupClickListeners()

        setupFeaturePager(args.source.ordinal)
        // The bottom sheet view exists only once the dialog is shown, so expansion waits for the
        // show callback.
        dialog?.setOnShowListener {
            expandBottomSheet(it)
        }
    }

    /**
     * Pairs the privacy string with a click action. The action navigates to the privacy policy web
     * content and then dismisses the dialog.
     */
    private fun TextView.setupPrivacyLink() {
        val privacyText = this@SubscriptionDialogFragment.resources.getString(R.string.subscription_privacy)
        setLinkTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        setupWithNavigation(privacyText to {
            findNavController().navigateTo(
                Destination.WebContent(WebContentType.PRIVACY_POLICY)
            )
            dismiss()
        })
    }

    private val args by argsLazy

    /**
     * Pushes an event to the current subscribers. Both button handlers and render use it.
     */
    fun emitEvent(event: SubscriptionEvent) {
        events.onNext(event)
    }

    override fun events(observer: Observer<SubscriptionEvent>): Disposable = events.subscribe(observer)


    /**
     * The Initial model only reports that the screen opened. Error models are displayed only when
     * they wrap a PurchaseFailure, and other errors leave the screen as it is. PurchaseStarted
     * emits PurchaseRequested again with the package currently selected.
     */
    override fun render(model: SubscriptionModel) {
        when (model) {
            is SubscriptionModel.Initial -> emitEvent(SubscriptionEvent.ScreenOpened(args.source.value))
            is SubscriptionModel.Loading -> showLoading()
            is SubscriptionModel.OfferingsLoaded -> handleOfferings(model.offerings)
            is SubscriptionModel.Error -> {
                if (model.error is PurchaseFailure) {
                    showError(model.error.error)
                }
            }

            is SubscriptionModel.PurchaseStarted -> emitEvent(
                SubscriptionEvent.PurchaseRequested(
                    requireActivity(),
                    selectedPackage!!,
                    args.source.value
                )
            )

            is SubscriptionModel.PurchaseSuccess -> showWelcome()
        }
    }
}
