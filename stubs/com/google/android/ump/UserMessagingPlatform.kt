// Stand-in for Google's User Messaging Platform, which is not served and belongs to an ad service:
// only the members ConsentManager calls. Consent is kept on the device. In the EEA debug geography
// consent is required until given, and the form is a plain dialog whose button gives it.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog

object UserMessagingPlatform {
    fun getConsentInformation(context: Context): ConsentInformation = StoredConsentInformation(context.applicationContext)

    fun loadConsentForm(
        context: Context,
        onLoaded: OnConsentFormLoadSuccessListener,
        onFailed: OnConsentFormLoadFailureListener,
    ) {
        // The form loads at once, and onFailed is never called, whereas the real SDK loads the
        // form asynchronously and can report a failure.
        onLoaded.onConsentFormLoadSuccess(DialogConsentForm(context.applicationContext))
    }
}

interface ConsentInformation {
    val consentStatus: Int
    val isConsentFormAvailable: Boolean

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    )

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }
}

interface ConsentForm {
    fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener)
}

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor(val debugSettings: ConsentDebugSettings?) {
    class Builder {
        private var debugSettings: ConsentDebugSettings? = null

        /**
         * The under-age tag is ignored here, while the real builder records it.
         */
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = this

        fun setConsentDebugSettings(settings: ConsentDebugSettings) = apply { debugSettings = settings }

        fun build() = ConsentRequestParameters(debugSettings)
    }
}

class ConsentDebugSettings private constructor(val debugGeography: Int) {
    class Builder(context: Context) {
        private var debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED

        fun setDebugGeography(geography: Int) = apply { debugGeography = geography }

        /**
         * The hashed id is ignored, unlike the real builder, which registers test devices.
         */
        fun addTestDeviceHashedId(hashedId: String) = this

        fun build() = ConsentDebugSettings(debugGeography)
    }

    object DebugGeography {
        const val DEBUG_GEOGRAPHY_DISABLED = 0
        const val DEBUG_GEOGRAPHY_EEA = 1
    }
}

fun interface OnConsentInfoUpdateSuccessListener {
    fun onConsentInfoUpdateSuccess()
}

fun interface OnConsentInfoUpdateFailureListener {
    fun onConsentInfoUpdateFailure(error: FormError)
}

fun interface OnConsentFormLoadSuccessListener {
    fun onConsentFormLoadSuccess(form: ConsentForm)
}

fun interface OnConsentFormLoadFailureListener {
    fun onConsentFormLoadFailure(error: FormError)
}

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed(error: FormError?)
}

private fun Context.consentPrefs() = getSharedPreferences("ump_consent", Context.MODE_PRIVATE)

private class StoredConsentInformation(private val context: Context) : ConsentInformation {
    override val consentStatus: Int
        get() = context.consentPrefs().getInt("status", ConsentInformation.ConsentStatus.UNKNOWN)

    override val isConsentFormAvailable: Boolean
        get() = context.consentPrefs().getBoolean("formAvailable", false)

    override fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        // No request is made, and onFailure is never called, whereas the real SDK fetches the
        // status from a server and can fail.
        val inEea = params.debugSettings?.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
        val status = when {
            consentStatus == ConsentInformation.ConsentStatus.OBTAINED -> consentStatus
            inEea -> ConsentInformation.ConsentStatus.REQUIRED
            else -> ConsentInformation.ConsentStatus.NOT_REQUIRED
        }
        context.consentPrefs().edit().putInt("status", status).putBoolean("formAvailable", inEea).apply()
        onSuccess.onConsentInfoUpdateSuccess()
    }
}

private class DialogConsentForm(private val context: Context) : ConsentForm {
    override fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener) {
        AlertDialog.Builder(activity)
            .setTitle("Your privacy")
            .setMessage("We and our partners use data to personalise ads and measure the use of this app.")
            .setCancelable(false)
            .setPositiveButton("Consent") { _, _ ->
                context.consentPrefs().edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).apply()
                onDismissed.onConsentFormDismissed(null)
            }
            .show()
    }
}
