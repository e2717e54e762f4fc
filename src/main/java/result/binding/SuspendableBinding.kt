/*
 * Coroutine scope whose bind extension unwraps an Ok value inside a suspending binding.
 */
package result.binding

import com.github.michaelbull.result.Result
import kotlinx.coroutines.CoroutineScope

interface SuspendableBinding<E> : CoroutineScope {

    suspend fun <V> Result<V, E>.bind(): V
}
