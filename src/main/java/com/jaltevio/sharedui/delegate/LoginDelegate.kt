/*
 * Both ends meet on one result key of the activity's supportFragmentManager. The companion's
 * setSuccess or setFailure writes a Bundle there, and the listener installed by register reads it.
 * FragmentManager delivers the result once the given lifecycle is at least started and keeps it
 * until a listener exists. It drops the listener when that lifecycle is destroyed.
 */
package com.jaltevio.sharedui.delegate

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.jaltevio.domain.model.auth.AuthException
import com.jaltevio.domain.model.auth.SsoEventOrigin
import com.jaltevio.domain.model.auth.UserInfo
import login.AuthMessageHandler

/**
 * Hands the sign-in flow's result, set on the activity's fragment manager, to the fragment's
 * AuthMessageHandler.
 */
class LoginDelegate {
    fun register(fragment: Fragment?, lifecycle: Lifecycle, callback: AuthMessageHandler) {
        // Wrapping the passed Lifecycle lets the listener follow it, for example a view lifecycle,
        // instead of the fragment's own.
        val owner = object : LifecycleOwner {
            override val lifecycle = lifecycle
        }
        // A null fragment registers nothing; registering again under the same key replaces the
        // earlier listener.
        fragment?.requireActivity()?.supportFragmentManager?.setFragmentResultListener(LOGIN_RESULT_KEY, owner) { _, bundle ->
            val userInfo = bundle.getSerializable(USER_INFO) as UserInfo?
            if (userInfo != null) {
                callback.onAuthSuccess(userInfo, bundle.getSerializable(ORIGIN) as SsoEventOrigin)
            } else {
                // A failure whose message was null arrives here as an empty string.
                callback.onAuthException(AuthException(bundle.getString(ERROR).orEmpty()))
            }
        }
    }

    companion object {
        private const val LOGIN_RESULT_KEY = "login_result"
        private const val USER_INFO = "userInfo"
        private const val ORIGIN = "origin"
        private const val ERROR = "error"

        fun setSuccess(activity: FragmentActivity, userInfo: UserInfo, origin: SsoEventOrigin) =
            activity.supportFragmentManager.setFragmentResult(
                LOGIN_RESULT_KEY,
                Bundle().apply {
                    putSerializable(USER_INFO, userInfo)
                    putSerializable(ORIGIN, origin)
                }
            )

        fun setFailure(activity: FragmentActivity, error: AuthException) =
            activity.supportFragmentManager.setFragmentResult(
                LOGIN_RESULT_KEY,
                Bundle().apply { putString(ERROR, error.message) }
            )
    }
}
