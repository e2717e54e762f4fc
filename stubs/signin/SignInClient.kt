// Stand-in for the sign-in service, which is not rebuilt here: a plain dialog that signs in one
// local reader, or is cancelled.
package signin

import android.app.Activity
import androidx.appcompat.app.AlertDialog

object SignInClient {
    const val USER_ID = "local-reader"
    const val EMAIL = "reader@localhost"

    fun signIn(activity: Activity, onSignedIn: (userId: String, email: String) -> Unit, onCancelled: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("Sign in")
            .setMessage("Sign in as $EMAIL?")
            .setPositiveButton("Sign in") { _, _ -> onSignedIn(USER_ID, EMAIL) }
            .setNegativeButton("Cancel") { _, _ -> onCancelled() }
            .setOnCancelListener { onCancelled() }
            .show()
    }
}
