/*
 * Drives the Play Core in-app update flow for one activity and reports its progress to an optional
 * listener. checkForUpdate fetches AppUpdateInfo asynchronously, and handleAppUpdate chooses an
 * immediate or flexible update, registers the install-state listener and starts the flow under a
 * matching request code. Download progress and completion arrive through installStateListener, and
 * the activity result is routed back through onActivityResult, which turns a cancellation into a
 * cancelled or denied callback. completeUpdate installs a downloaded update, and destroy drops the
 * listener and unregisters from the manager.
 */
package app.update

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import timber.log.Timber

interface AppUpdater {

    fun checkForUpdate()

    fun onActivityResult(requestCode: Int, resultCode: Int)

    fun destroy()

    fun setListener(listener: AppUpdateListener?)

    fun completeUpdate()

    interface AppUpdateListener {
        fun onUpdateCancelled()
        fun onUpdateDenied()
        fun onUpdateDownloaded()
        fun onProgressUpdate(bytesDownloaded: Long, totalBytesToDownload: Long)
    }

    class PlayAppUpdater(private val activity: Activity): AppUpdater {

        private var listener: AppUpdateListener? = null
        /**
         * Created lazily on first use and from the application context rather than the activity
         * itself.
         */
        private val appUpdateManager: AppUpdateManager by lazy {
            AppUpdateManagerFactory.create(activity.applicationContext)
        }

        companion object {
            /**
             * These request codes tag the flow started in handleAppUpdate, and onActivityResult
             * uses them to tell which update type the result belongs to.
             */
            private const val UPDATE_REQUEST_CODE_FLEXIBLE = 501
            private const val UPDATE_REQUEST_CODE_IMMEDIATE = 502
        }

        private fun handleAppUpdate(appUpdateInfo: AppUpdateInfo) {
            Timber.i("AppUpdateInfo: $appUpdateInfo")
            val updateAvailability = appUpdateInfo.updateAvailability()
            val clientVersionStalenessDays = appUpdateInfo.clientVersionStalenessDays()
            val updatePriority = appUpdateInfo.updatePriority()

            // This runs before the availability check, so a downloaded update is reported whatever
            // the availability value is.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                listener?.onUpdateDownloaded()
            }
            when {
                updateAvailability == UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                    Timber.d("AppUpdate not available.")
                    return
                }

                else -> {
                    val immediateUpdateTest = updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    // For example, priority 5 gives an immediate update, and so does priority 2
                    // with 10 stale days. Priority 2 with 7 stale days or no staleness value gives
                    // a flexible update, because the test is strictly greater than 7.
                    val immediateUpdateRecommended = updatePriority >= 5
                    val immediateUpdateStaleness = if (clientVersionStalenessDays != null) {
                        clientVersionStalenessDays > 7
                    } else false

                    val isImmediate = immediateUpdateTest || immediateUpdateRecommended || immediateUpdateStaleness
                    val updateType = if (isImmediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
                    val updateRequest = if (isImmediate) UPDATE_REQUEST_CODE_IMMEDIATE else UPDATE_REQUEST_CODE_FLEXIBLE

                    // There is no fallback to the other type, and the install listener is not
                    // registered in this case.
                    if (!appUpdateInfo.isUpdateTypeAllowed(updateType)) {
                        Timber.w("Update type not allowed: $updateType.")
                        return
                    }
                    // Registered on every check that reaches this point. It is removed only in
                    // destroy.
                    appUpdateManager.registerListener(installStateListener)

                    try {
                        // The user's response comes back later through onActivityResult with
                        // updateRequest as the request code.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, activity, updateRequest)
                    } catch (e: IntentSender.SendIntentException) {
                        Timber.e("in App Updates: $e")
                    }
                }
            }
        }

        private val installStateListener = InstallStateUpdatedListener { installState ->
            Timber.d("Install state: $installState.")
            // Only DOWNLOADING and DOWNLOADED states reach the listener; any other state is only
            // logged.
            if (installState.installStatus() == InstallStatus.DOWNLOADING) {
                val bytesDownloaded = installState.bytesDownloaded()
                val totalBytesToDownload = installState.totalBytesToDownload()

                Timber.d("Downloaded $bytesDownloaded out of $totalBytesToDownload.")
                listener?.onProgressUpdate(bytesDownloaded, totalBytesToDownload)
            }
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                listener?.onUpdateDownloaded()
            }
        }

        private fun isUpdateResult(requestCode: Int, resultCode: Int) =
            (requestCode == UPDATE_REQUEST_CODE_IMMEDIATE || requestCode == UPDATE_REQUEST_CODE_FLEXIBLE) && resultCode != Activity.RESULT_OK

        override fun onActivityResult(requestCode: Int, resultCode: Int) {
            if (isUpdateResult(requestCode, resultCode)) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    Timber.w("The User has denied or cancelled the update.")
                    // Cancelling a flexible update is reported as cancelled and cancelling an
                    // immediate one as denied.
                    when (requestCode) {
                        UPDATE_REQUEST_CODE_FLEXIBLE -> listener?.onUpdateCancelled()
                        UPDATE_REQUEST_CODE_IMMEDIATE -> listener?.onUpdateDenied()

                    }
                }
                // A failed update is only logged, and the listener hears nothing.
                if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                    Timber.w("Some other error prevented either the user from providing consent or the update to proceed.")
                }
            }
        }

        override fun checkForUpdate() {
            Timber.d("#checkAppUpdate")
            val appUpdateInfo = appUpdateManager.appUpdateInfo

            // Both outcomes arrive through task listeners. A failure is only logged, so the
            // listener gets no callback.
            appUpdateInfo
                .addOnSuccessListener(::handleAppUpdate)
                .addOnFailureListener { Timber.e(it) }
        }

        override fun destroy() {
            // The listener is cleared first, so later install events reach no one even if they are
            // already queued.
            listener = null
            appUpdateManager.unregisterListener(installStateListener)
        }

        override fun setListener(listener: AppUpdateListener?) {
            this.listener = listener
        }

        override fun completeUpdate() {
            // Only has something to install after onUpdateDownloaded has fired for a flexible
            // update.
            appUpdateManager.completeUpdate()
        }
    }
}
