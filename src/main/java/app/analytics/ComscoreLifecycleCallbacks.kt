/*
 * Activity lifecycle callbacks that notify Comscore on every activity resume and pause. A resume
 * marks the app as in the foreground and its UX as active; a pause marks both as ended. Only
 * resume and pause have bodies. The Comscore calls are made only when the flag passed at
 * construction is true.
 */
package app.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.comscore.Analytics
import session.SessionTracker

class ComscoreLifecycleCallbacks(private val isComscoreEnabled: Boolean) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityPaused(activity: Activity) {
        if (isComscoreEnabled) {
            Analytics.notifyExitForeground()
            Analytics.notifyUxInactive()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (isComscoreEnabled) {
            Analytics.notifyEnterForeground()
            Analytics.notifyUxActive()
        }
        // The session tracker is told of every resume, whether or not Comscore is enabled.
        SessionTracker.onAppResumed(activity.application)
    }

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(
        activity: Activity,
        bundle: Bundle,
    ) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit
}
