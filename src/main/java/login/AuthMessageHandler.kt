/*
 * Receives sign-in outcomes: a failure with its exception, or success with the user and the origin
 * of the SSO event.
 */
package login

import com.jaltevio.domain.model.auth.AuthException
import com.jaltevio.domain.model.auth.SsoEventOrigin
import com.jaltevio.domain.model.auth.UserInfo

abstract class AuthMessageHandler {
    abstract fun onAuthException(authException: AuthException)

    abstract fun onAuthSuccess(userInfo: UserInfo, ssoEventOrigin: SsoEventOrigin)
}
