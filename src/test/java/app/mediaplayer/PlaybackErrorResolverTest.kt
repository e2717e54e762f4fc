/*
 * Checks that PlaybackErrorResolver gives the player's generic error text for a playback state in
 * error, here an app error carrying its own message.
 */
package app.mediaplayer

import android.support.v4.media.session.PlaybackStateCompat
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackErrorResolverTest {

    @Test
    fun anyErrorStateGivesThePlayerError() {
        val state = PlaybackStateCompat.Builder()
            .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, "decoder failed")
            .build()

        // The state's own text, "decoder failed", is not passed on; the resolver's message is
        // returned instead.
        assertEquals(
            "The episode could not be played.",
            PlaybackErrorResolver(RuntimeEnvironment.getApplication()).getErrorMessage(state)
        )
    }
}
