/*
 * Implements bind by returning Ok values directly and, on Err, recording the error and cancelling
 * the scope. Several child coroutines may fail at once, so the mutex serialises them. As a result
 * only the first Err is stored and cancel is issued once, while every failing bind throws
 * BindingCancellation to stop its own coroutine.
 */
package result.binding

import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SuspendableResultBindingImpl<E>(
    override val coroutineContext: CoroutineContext,
) : SuspendableBinding<E> {
    /**
     * Stays uninitialised until the first Err. Reading it before then throws
     * UninitializedPropertyAccessException, so callers must check isInitialized first.
     */
    lateinit var internalError: Err<E>
    private val mutex = Mutex()

    override suspend fun <V> Result<V, E>.bind(): V =
        when (this) {
            is Ok -> value
            is Err -> {
                // withLock releases the mutex even though this block always ends by throwing, so
                // later failing binds do not deadlock.
                mutex.withLock {
                    if (!::internalError.isInitialized) {
                        // Keep only the first error.
                        internalError = this
                        // Cancel the whole binding scope.
                        this@SuspendableResultBindingImpl.cancel(BindingCancellation)
                    }
                    // Abort this bind with the cancellation.
                    throw BindingCancellation
                }
            }
        }
}
