/*
 * Connects a MediaBrowserCompat to PodcastsService for the host activity and, once connected,
 * attaches a MediaControllerCompat built from the session token to that activity. create builds
 * the browser once, start connects it if it is not connected yet, and stop unregisters the
 * controller callback and disconnects. On connection the controller is registered, an event goes
 * out on the onConnected flow and the activity is notified. After that, each metadata or
 * playback-state change is reduced by isPlaybackActive to an onPlaybackActive or
 * onPlaybackInactive call on the activity.
 */
package app.mediaplayer

import android.content.ComponentName
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.jaltevio.podcast.service.PodcastsService
import flows.emitEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import podcast.MediaBrowserActivity
import timber.log.Timber

class PodcastMediaController(private val mediaBrowserActivity: MediaBrowserActivity) : 
    MediaBrowserHolder {

    private var mediaBrowser: MediaBrowserCompat? = null
    /**
     * Created with no replay, so a collector that subscribes after a connection does not see that
     * connection's event.
     */
    private val connectionFlow = MutableSharedFlow<Any>()
    /**
     * Both handlers ignore the passed value and re-read the controller's current metadata and
     * state, so each change becomes one active or inactive signal.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            Timber.d("#onMetadataChanged %s", metadata)
            if (isPlaybackActive()) {
                refreshPlaybackState()
            } else {
                refreshMetadata()
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            Timber.d("#onPlaybackStateChanged %s", state)

            if (isPlaybackActive()) {
                refreshPlaybackState()
            } else {
                refreshMetadata()
            }
        }
    }

    private val browserCallback = object : MediaBrowserCompat.ConnectionCallback() {
        // mediaBrowser is non-null here because this callback is only handed to the browser built
        // in create. A RemoteException is logged and swallowed, so the activity is not notified
        // and the flow does not emit.
        override fun onConnected() = try {
            Timber.d("onConnected")
            bindController(mediaBrowser!!.sessionToken)
        } catch (e: RemoteException) {
            Timber.e(e, "could not connect media controller")
        }
    }

    private fun bindController(token: MediaSessionCompat.Token) {
        val activity = mediaBrowserActivity.getHostActivity()
        val mediaController = MediaControllerCompat(
            activity,
            token
        )
        // Registering the controller on the activity is what lets isPlaybackActive and stop find
        // it again through getMediaController.
        MediaControllerCompat.setMediaController(activity, mediaController)
        mediaController.registerCallback(controllerCallback)
        startConnectionCollection()
    }

    private fun startConnectionCollection() {
        // The coroutine is not awaited, so onMediaBrowserConnected is called without waiting for
        // the emit to finish.
        CoroutineScope(Dispatchers.Main).launch {
            connectionFlow.emitEvent(Any())
        }
        mediaBrowserActivity.onMediaBrowserConnected()
    }

    // Active unless there is no metadata/state or the state is none, stopped or error
    private fun isPlaybackActive() = MediaControllerCompat.getMediaController(mediaBrowserActivity.getHostActivity())?.let {
        // For example, a paused session with metadata counts as active. When no controller is
        // bound yet, let yields null and the comparison with true gives false.
        it.metadata != null && it.playbackState != null && it.playbackState.state !in setOf(
            PlaybackStateCompat.STATE_NONE,
            PlaybackStateCompat.STATE_STOPPED,
            PlaybackStateCompat.STATE_ERROR
        )
    } == true

    private fun refreshMetadata() {
        mediaBrowserActivity.onPlaybackInactive()
    }

    private fun refreshPlaybackState() {
        mediaBrowserActivity.onPlaybackActive()
    }

    override fun create() {
        val activity = mediaBrowserActivity.getHostActivity()
        // The guard keeps a single browser across repeated create calls, so connect and disconnect
        // always act on the same instance.
        if (getMediaBrowser() == null) {
            mediaBrowser = MediaBrowserCompat(
                activity,
                ComponentName(activity, PodcastsService::class.java),
                browserCallback,
                null
            )
        }
    }

    override fun start() {
        try {
            // Mitigate the IllegalStateException by not attempting to connect twice
            getMediaBrowser()?.run {
                if (!isConnected) {
                    mediaBrowser!!.connect()
                }
            }
        } catch (e: IllegalStateException) {
            // Any IllegalStateException from connect is only logged at debug level.
            Timber.d(e)
        }
    }

    override fun stop() {
        // The controller is not stored, so it is looked up on the activity. A later start
        // reconnects the same browser, and onConnected then binds a new controller and registers
        // the callback again.
        MediaControllerCompat.getMediaController(mediaBrowserActivity.getHostActivity())?.unregisterCallback(controllerCallback)
        getMediaBrowser()?.apply {
            if (isConnected) {
                mediaBrowser!!.disconnect()
            }
        }
    }

    override fun destroy() {

    }

    override fun getMediaBrowser(): MediaBrowserCompat? = mediaBrowser

    override fun onConnected(): Flow<Any> = connectionFlow.asSharedFlow()


}
