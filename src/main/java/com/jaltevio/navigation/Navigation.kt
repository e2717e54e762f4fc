package com.jaltevio.navigation

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Navigates only when the current destination has the action or the graph has the destination;
 * otherwise it does nothing rather than throw.
 */
fun NavController.navigateSafe(directions: NavDirections) {
    if (currentDestination?.getAction(directions.actionId) != null || graph.findNode(directions.actionId) != null) {
        navigate(directions)
    }
}
