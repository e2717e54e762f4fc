/*
 * Shows an AuthException's message in a long Snackbar on the given view. If the message is null or
 * empty, it falls back to the generic auth_error string.
 */
package auth

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.jaltevio.domain.model.auth.AuthException
import strings.R

object AuthErrorHandler {
    fun showError(authException: AuthException, view: View, activity: Activity) {
        val message = authException.message.takeUnless { it.isNullOrEmpty() }
            ?: activity.getString(R.string.auth_error)
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }
}
