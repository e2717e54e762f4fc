/*
 * bind wires up one view. Billing comes from NewsApplication, the view's events feed onEvent, and
 * the view stays attached between the lifecycle's create and destroy. Every change goes through
 * update, which stores the model and renders it if a view is attached. Because the model lives in
 * the ViewModel, a view bound after recreation is first rendered with the last state.
 */
package com.jaltevio.subscription.ui

import androidx.lifecycle.ViewModel
import billing.BillingStandIn
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.subscribe
import com.arkivanov.mvikotlin.core.rx.observer
import com.jaltevio.main.NewsApplication
import errors.PurchaseFailure
import logging.Logger

/**
 * Loads the offerings when the paywall opens and makes the purchases it asks for.
 */
class SubscriptionViewModel : ViewModel() {
    private lateinit var billing: BillingStandIn
    private var model: SubscriptionModel = SubscriptionModel.Initial
    /**
     * Null outside create and destroy; updates in that gap are kept in model and rendered on the
     * next create.
     */
    private var view: SubscriptionDialogFragment? = null

    fun bind(view: SubscriptionDialogFragment, lifecycle: Lifecycle) {
        billing = (view.requireContext().applicationContext as NewsApplication).get()
        val events = view.events(observer(onNext = ::onEvent))
        lifecycle.subscribe(
            onCreate = {
                this.view = view
                view.render(model)
            },
            onDestroy = {
                events.dispose()
                this.view = null
            },
        )
    }

    private fun onEvent(event: SubscriptionEvent) {
        when (event) {
            is SubscriptionEvent.ScreenOpened -> {
                Logger.debug("Paywall opened from ${event.source}")
                // Loading is rendered before getOfferings runs on this same thread. runCatching
                // turns any Throwable from it into Error.
                update(SubscriptionModel.Loading)
                update(runCatching { billing.getOfferings() }.fold(
                    { SubscriptionModel.OfferingsLoaded(it) },
                    { SubscriptionModel.Error(it) }
                ))
            }

            is SubscriptionEvent.PurchaseRequested -> billing.purchase(event.activity, event.pkg) { error ->
                update(if (error == null) SubscriptionModel.PurchaseSuccess else SubscriptionModel.Error(PurchaseFailure(error)))
            }
        }
    }

    private fun update(newModel: SubscriptionModel) {
        model = newModel
        view?.render(newModel)
    }
}
