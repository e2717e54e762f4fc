package flows

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Passes a value on, then drops the values that follow it within windowMillis.
 */
fun <T> Flow<T>.throttleFirst(windowMillis: Long): Flow<T> = flow {
    var windowStart = 0L
    collect { value ->
        val now = System.currentTimeMillis()
        if (windowStart == 0L || now - windowStart >= windowMillis) {
            windowStart = now
            emit(value)
        }
    }
}
