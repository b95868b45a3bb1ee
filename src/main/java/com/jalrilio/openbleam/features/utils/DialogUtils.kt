package com.jalrilio.openbleam.features.utils

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Alert dialogs: a title and a message (resources or text) and up to two buttons. A null context
 * (a detached fragment) shows nothing.
 */
object DialogUtils {

    fun showAlert(context: Context?, message: String) {
        show(context, null, message, android.R.string.ok, null, null, null)
    }

    fun showAlert(context: Context?, @StringRes message: Int) {
        context ?: return
        showAlert(context, context.getString(message))
    }

    fun showAlert(
        context: Context?,
        @StringRes title: Int,
        message: String,
        positiveOnClickListener: DialogInterface.OnClickListener? = null
    ) {
        show(context, title, message, android.R.string.ok, positiveOnClickListener, null, null)
    }

    fun showAlert(
        context: Context?,
        @StringRes title: Int,
        @StringRes message: Int,
        positiveOnClickListener: DialogInterface.OnClickListener? = null
    ) {
        context ?: return
        show(context, title, context.getString(message), android.R.string.ok, positiveOnClickListener, null, null)
    }

    fun showAlert(
        context: Context?,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes positiveText: Int,
        positiveOnClickListener: DialogInterface.OnClickListener?,
        @StringRes negativeText: Int? = null,
        negativeOnClickListener: DialogInterface.OnClickListener? = null
    ) {
        context ?: return
        show(context, title, context.getString(message), positiveText, positiveOnClickListener, negativeText, negativeOnClickListener)
    }

    fun showAlert(
        context: Context?,
        @StringRes title: Int,
        message: String,
        @StringRes positiveText: Int,
        positiveOnClickListener: DialogInterface.OnClickListener?,
        @StringRes negativeText: Int,
        negativeOnClickListener: DialogInterface.OnClickListener?
    ) {
        show(context, title, message, positiveText, positiveOnClickListener, negativeText, negativeOnClickListener)
    }

    private fun show(
        context: Context?,
        title: Int?,
        message: String,
        positiveText: Int,
        positiveOnClickListener: DialogInterface.OnClickListener?,
        negativeText: Int?,
        negativeOnClickListener: DialogInterface.OnClickListener?
    ) {
        context ?: return
        AlertDialog.Builder(context).apply {
            title?.let { setTitle(it) }
            setMessage(message)
            setPositiveButton(positiveText, positiveOnClickListener)
            negativeText?.let { setNegativeButton(it, negativeOnClickListener) }
        }.show()
    }
}
