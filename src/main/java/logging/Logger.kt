/*
 * Single debug and error messages through Timber, with no format arguments.
 */
package logging

import timber.log.Timber

object Logger {
    fun debug(message: String) = Timber.d(message)

    fun error(message: String) = Timber.e(message)
}
