/*
 * Callback contract whose run and onResult declare Exception to Java callers through @Throws.
 */
package app.repository

interface ThrowingRunnable {
    @Throws(Exception::class)
    fun run()
    @Throws(Exception::class)
    fun onResult(success: Boolean)
}
