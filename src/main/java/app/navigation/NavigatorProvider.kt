/*
 * Hands out a new IntentNavigator on each call, typed as ExternalNavigator.
 */
package app.navigation

import navigation.ExternalNavigator

object NavigatorProvider {

    fun getNavigator(): ExternalNavigator {
        return IntentNavigator()
    }

}
