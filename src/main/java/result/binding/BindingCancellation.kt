/*
 * Singleton CancellationException used to abort a result binding and its scope.
 */
package result.binding

import java.util.concurrent.CancellationException

object BindingCancellation : CancellationException()
