/*
 * Sign-in types; UserInfo and SsoEventOrigin are Serializable because LoginDelegate puts them in a
 * Bundle.
 */
package com.jaltevio.domain.model.auth

class AuthException(message: String) : Exception(message)

data class UserInfo(val userId: String, val email: String) : java.io.Serializable

sealed class SsoEventOrigin : java.io.Serializable {
    object Bookmarks : SsoEventOrigin()
}
