package session

import android.app.Application
import android.content.Context

/**
 * Counts the app's sessions: a resume after more than SESSION_TIMEOUT_MS away starts a new one.
 */
object SessionTracker {
    private const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L
    private var lastResumedAt = 0L

    fun onAppResumed(application: Application) {
        val now = System.currentTimeMillis()
        if (now - lastResumedAt > SESSION_TIMEOUT_MS) {
            val prefs = application.getSharedPreferences("session", Context.MODE_PRIVATE)
            prefs.edit().putInt("count", prefs.getInt("count", 0) + 1).apply()
        }
        lastResumedAt = now
    }

}
