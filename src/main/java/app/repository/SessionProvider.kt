/*
 * Contract for a session token that can be refreshed (optionally forced), read and cleared.
 */
package app.repository

interface SessionProvider {
    suspend fun refreshToken(force: Boolean)
    suspend fun getToken(): String
    suspend fun clearToken()
}
