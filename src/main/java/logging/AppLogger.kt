/*
 * Debug logging through Timber, with a format string and its arguments.
 */
package logging

import timber.log.Timber

object AppLogger {
    fun log(format: String, vararg args: Any?) = Timber.d(format, *args)
}
