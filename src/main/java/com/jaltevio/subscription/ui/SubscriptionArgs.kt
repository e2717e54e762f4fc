/*
 * The paywall's navigation arguments.
 */
package com.jaltevio.subscription.ui

import android.os.Bundle
import androidx.navigation.NavArgs
import com.jaltevio.domain.util.SubscriptionTrigger

data class SubscriptionArgs(val source: SubscriptionTrigger = SubscriptionTrigger.NEWS_DIGEST) : NavArgs {
    companion object {
        /**
         * A missing or null "source" falls back to NEWS_DIGEST, the same default as the
         * constructor.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            SubscriptionArgs(bundle.getSerializable("source") as SubscriptionTrigger? ?: SubscriptionTrigger.NEWS_DIGEST)
    }
}
