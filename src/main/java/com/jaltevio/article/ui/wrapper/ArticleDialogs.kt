/*
 * Builds the article screen's AlertDialogs from the caller's listeners and returns them created
 * but not shown; the caller shows and dismisses each one. The auth and confirm dialogs share
 * twoButtonDialog and differ only in their message.
 */
package com.jaltevio.article.ui.wrapper

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.jaltevio.article.R

object ArticleDialogs {

    /**
     * OK saves, Cancel discards and the neutral button restores the default size. onCancel covers
     * leaving by back press or an outside touch, which none of the buttons sees.
     */
    fun createTextResizeDialog(
        activity: Activity,
        onSave: DialogInterface.OnClickListener,
        onDiscard: DialogInterface.OnClickListener,
        onDefault: DialogInterface.OnClickListener,
        onCancel: DialogInterface.OnCancelListener,
    ): Dialog = AlertDialog.Builder(activity)
        .setTitle(R.string.text_resize_title)
        .setView(R.layout.dialog_text_resize)
        .setPositiveButton(android.R.string.ok, onSave)
        .setNegativeButton(android.R.string.cancel, onDiscard)
        .setNeutralButton(R.string.text_resize_default, onDefault)
        .setOnCancelListener(onCancel)
        .create()

    fun createAuthDialog(
        activity: Activity,
        onClose: DialogInterface.OnClickListener,
        onBack: DialogInterface.OnClickListener,
    ): Dialog = twoButtonDialog(activity, R.string.auth_dialog_message, onClose, onBack)

    fun createConfirmDialog(
        activity: Activity,
        onClose: DialogInterface.OnClickListener,
        onBack: DialogInterface.OnClickListener,
    ): Dialog = twoButtonDialog(activity, R.string.confirm_dialog_message, onClose, onBack)

    /**
     * Has a single button and no cancel listener, so cancelling by back press calls none of the
     * caller's code.
     */
    fun createInfoDialog(activity: Activity, onOk: DialogInterface.OnClickListener): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.info_dialog_message)
            .setPositiveButton(android.R.string.ok, onOk)
            .create()

    fun createRetryDialog(activity: Activity, onRetry: DialogInterface.OnClickListener): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.retry_dialog_message)
            .setPositiveButton(R.string.retry, onRetry)
            .create()

    /**
     * Not cancelable, so back presses and outside taps leave it open and the caller must dismiss
     * it. It shows only a ProgressBar, with no buttons.
     */
    fun createLoadingDialog(activity: Activity): Dialog =
        AlertDialog.Builder(activity)
            .setView(ProgressBar(activity))
            .setCancelable(false)
            .create()

    /**
     * Positive is Close and negative is Back, so onClose and onBack map to those buttons in that
     * order.
     */
    private fun twoButtonDialog(
        activity: Activity,
        message: Int,
        onClose: DialogInterface.OnClickListener,
        onBack: DialogInterface.OnClickListener,
    ): Dialog = AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(R.string.close, onClose)
        .setNegativeButton(R.string.back, onBack)
        .create()
}
