/*
 * Any screen whose smallest width is 600dp or more counts as a tablet, in either orientation.
 */
package device

import android.app.Activity

fun Activity.isTablet() = resources.configuration.smallestScreenWidthDp >= 600
