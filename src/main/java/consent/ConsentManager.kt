/*
 * Runs the User Messaging Platform consent flow for one activity: showIfNeeded fetches consent
 * info, and when a form is available, loadForm loads it and shows it if consent is required or the
 * caller forces it. Each dismissal loads the form again. The consentInformation and formLoading
 * fields are shared across these callbacks, and showIfNeeded must run before loadForm. A companion
 * shared flow lets other code publish consent events to any collector.
 */
package consent

import android.app.Activity
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import consentflow.ConsentFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import logging.AppLogger

/**
 * Manager to deal with the consent request flow.
 */
class ConsentManager(
    private val activity: Activity,
    private val parentView: ConsentFlow.ParentView
) : ConsentFlow {
    private var consentForm: ConsentForm? = null
    private lateinit var consentInformation: ConsentInformation
    private var formAvailable: Boolean = false
    /**
     * Guards against overlapping loads; it is set before loadConsentForm and cleared in both its
     * success and failure callbacks.
     */
    private var formLoading: Boolean = false

    override fun loadForm(force: Boolean) {
        // consentInformation is only assigned in showIfNeeded, so calling loadForm first fails
        // fast with IllegalStateException.
        if (!::consentInformation.isInitialized) {
            throw IllegalStateException("Cannot loadForm before calling #showIfNeeded")
        }

        // Already loading a form
        if (formLoading) {
            AppLogger.log("Already loading a form, ignoring request")
            return
        }

        formLoading = true
        // Only forced loads show the spinner, but both callbacks call hideLoading either way.
        if (force) {
            parentView.showLoading()
        }

        // Loads a consent form and prepares it for display.
        UserMessagingPlatform.loadConsentForm(
            activity,
            { form -> onConsentFormLoaded(force, form) },
            { error -> onConsentFormLoadFailure(error) }
        )
    }

    /**
     * Called when the consent form has been loaded.
     */
    private fun onConsentFormLoaded(force: Boolean, form: ConsentForm) {
        AppLogger.log("#onConsentFormLoadSuccess: force=$force, status=${consentInformation.consentStatus}")
        consentForm = form
        formLoading = false
        parentView.hideLoading()

        // Shows the form when consent is required or when forced.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED || force) {
            form.show(activity) { formError -> onConsentFormDismissed(formError) }
        }
    }

    private fun onConsentFormDismissed(loadAndShowError: FormError?) {
        AppLogger.log("#onConsentFormDismissed: %s, %s", loadAndShowError?.errorCode, loadAndShowError?.message)
        // Reloads with the interface's default force, so a fresh form is ready and is shown again
        // whenever onConsentFormLoaded's condition still holds.
        loadForm()
    }

    private fun onConsentFormLoadFailure(formError: FormError) {
        formLoading = false
        parentView.hideLoading()
        AppLogger.log("#onConsentInfoUpdateFailure (3): %s, %s", formError.errorCode, formError.message)
    }

    /**
     * Requests a consent info update and loads the form if one is available.
     */
    override fun showIfNeeded() {
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .setConsentDebugSettings(ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("396B1046705635620367839766A650F7")
                .build())
            .build()

        // Assigned before the async request, so loadForm's initialization check passes once this
        // method has run.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(activity, params,
            { startConsentInfoUpdate(params) },
            { error -> onInitialConsentInfoUpdateFailed(error) }
        )
    }

    private fun startConsentInfoUpdate(params: ConsentRequestParameters) {
        // A second update request with the same params; only its success leads to form loading.
        consentInformation.requestConsentInfoUpdate(activity, params,
            {
                onConsentInfoUpdateSuccess()
            },
            { requestConsentError -> onConsentInfoUpdateFailed(requestConsentError) })
    }

    /**
     * It is called when consent info update is success.
     */
    private fun onConsentInfoUpdateSuccess() {
        // Form availability is known only after a successful info update, which is why loading is
        // chained here.
        formAvailable = consentInformation.isConsentFormAvailable
        if (formAvailable) {
            loadForm()
        } else {
            AppLogger.log("#onConsentInfoUpdateSuccess: Form not available")
        }
    }

    /**
     * It is called when consent info update is failed.
     */
    private fun onConsentInfoUpdateFailed(requestConsentError: FormError) {
        AppLogger.log("#onConsentInfoUpdateFailure (2): %s, %s", requestConsentError.errorCode, requestConsentError.message)
    }
    private fun onInitialConsentInfoUpdateFailed(formError: FormError) {
        AppLogger.log("#onConsentInfoUpdateFailure (1): %s, %s", formError.errorCode, formError.message)
    }

    companion object {
        /**
         * Replay is zero, so events emitted with no collector are lost; the one-slot buffer with
         * DROP_OLDEST means emit never suspends, and a slow collector gets only the latest pending
         * event.
         */
        private val mutableUpdates = MutableSharedFlow<ConsentEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

        /**
         * Consent updates, for the running consent flow to act on.
         */
        val updates: SharedFlow<ConsentEvent> = mutableUpdates

        suspend fun update(event: ConsentEvent) = mutableUpdates.emit(event)
    }
}
