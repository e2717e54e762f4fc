/*
 * Turns a playback error state into a user-facing message. The error code and message are only
 * logged, so every error yields the same player_error string.
 */
package app.mediaplayer

import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import podcast.R
import timber.log.Timber

class PlaybackErrorResolver(private val context: Context) {

    private fun resolveErrorMessage(errorCode: Int, errorMessage: CharSequence): String {
        Timber.d("Error: %s, %s", errorCode, errorMessage)
        // The code and message do not affect the text returned.
        return context.resources.getString(R.string.player_error)
    }

    fun getErrorMessage(state: PlaybackStateCompat): String {
        return resolveErrorMessage(state.errorCode, state.errorMessage)
    }

}
