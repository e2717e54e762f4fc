/*
 * Maps a Destination onto the main graph: WebContent opens R.id.webContent with its type under the
 * "type" argument.
 */
package navigation

import androidx.core.os.bundleOf
import androidx.navigation.NavController
import com.jaltevio.main.R
import destinations.Destination

fun NavController.navigateTo(destination: Destination) {
    when (destination) {
        is Destination.WebContent -> navigate(R.id.webContent, bundleOf("type" to destination.type))
    }
}
