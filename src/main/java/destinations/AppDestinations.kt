/*
 * Directions into the main graph; Paywall opens R.id.paywall with optional arguments, empty by
 * default.
 */
package destinations

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jaltevio.main.R

object AppDestinations {
    data class Paywall(override val arguments: Bundle = Bundle()) : NavDirections {
        override val actionId = R.id.paywall
    }
}
