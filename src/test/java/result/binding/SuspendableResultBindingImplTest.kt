/*
 * Tests SuspendableResultBindingImpl directly against a plain Job. bind on Ok returns the value.
 * The first Err is stored in internalError, cancels the job and throws the single
 * BindingCancellation object. A later Err leaves the stored error as it was.
 */
package result.binding

import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class SuspendableResultBindingImplTest {

    private val job = Job()
    private val binding = SuspendableResultBindingImpl<String>(job)

    /**
     * Fails the test if bind returns on an Err. assertSame checks that the thrown value is the
     * BindingCancellation object itself.
     */
    private suspend fun failingBind(error: String) {
        try {
            with(binding) { Err(error).bind() }
            fail("bind returned on Err")
        } catch (e: BindingCancellation) {
            assertSame(BindingCancellation, e)
        }
    }

    @Test
    fun bindReturnsTheOkValue() = runBlocking {
        assertEquals(3, with(binding) { Ok(3).bind() })
    }

    @Test
    fun firstErrIsKeptAndCancelsTheScope() = runBlocking {
        failingBind("first")
        assertEquals(Err("first"), binding.internalError)
        assertTrue(job.isCancelled)

        // The job is already cancelled here, and the second Err must not replace "first".
        failingBind("second")
        assertEquals(Err("first"), binding.internalError)
    }
}
