/*
 * Lifecycle contract for holding a media browser, with a flow signalling each connection.
 */
package app.mediaplayer

import android.support.v4.media.MediaBrowserCompat
import kotlinx.coroutines.flow.Flow

interface MediaBrowserHolder {

    fun create()
    fun destroy()
    fun start()
    fun stop()

    fun getMediaBrowser(): MediaBrowserCompat?
    fun onConnected(): Flow<Any>
}
