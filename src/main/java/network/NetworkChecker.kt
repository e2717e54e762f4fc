/*
 * Reports whether the active network is connected, read afresh on each access; it is false when
 * there is no connectivity service or no active network.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

class NetworkChecker(private val context: Context) {
    @Suppress("DEPRECATION")
    val isNetworkAvailable: Boolean
        get() = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
