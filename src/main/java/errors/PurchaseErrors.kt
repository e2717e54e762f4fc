/*
 * Wraps a failed purchase's error as an exception and turns error codes into a localized title and
 * message. Four codes get their own message; every other code gets the general title with the
 * generic message.
 */
package errors

import android.content.res.Resources
import com.jaltevio.subscription.R
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode

/**
 * A purchase that did not go through.
 */
class PurchaseFailure(val error: PurchasesError) : Exception(error.message)

object PurchaseErrorMapper {
    data class Message(val title: String, val message: String)

    /**
     * Cancellation and an already-owned product each have their own title; not-available and
     * network errors reuse the general title with their own message.
     */
    fun map(code: PurchasesErrorCode, resources: Resources): Message = when (code) {
        PurchasesErrorCode.PurchaseCancelledError ->
            Message(resources.getString(R.string.purchase_error_cancelled_title), resources.getString(R.string.purchase_error_cancelled))
        PurchasesErrorCode.ProductNotAvailableForPurchaseError ->
            Message(resources.getString(R.string.purchase_error_title), resources.getString(R.string.purchase_error_not_available))
        PurchasesErrorCode.NetworkError ->
            Message(resources.getString(R.string.purchase_error_title), resources.getString(R.string.purchase_error_network))
        PurchasesErrorCode.ProductAlreadyPurchasedError ->
            Message(resources.getString(R.string.purchase_error_owned_title), resources.getString(R.string.purchase_error_owned))
        else ->
            Message(resources.getString(R.string.purchase_error_title), resources.getString(R.string.purchase_error_generic))
    }
}
