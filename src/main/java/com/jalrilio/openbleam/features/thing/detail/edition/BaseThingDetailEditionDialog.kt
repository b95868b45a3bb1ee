/*
 * Shared base for the thing-edition dialogs. It shows a non-cancelable Material alert dialog
 * around a caller-supplied content view and keeps both the dialog and the view in lateinit fields.
 * The progress helpers read those fields, so showDialog must run before showProgressLoading or
 * hideProgressLoading. The remaining helpers cover the error alert, filling a spinner with sorted
 * metadata keys, and the workspace privilege check.
 */
package com.jalrilio.openbleam.features.thing.detail.edition

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.common.data.model.Thing

import fr.ganfra.materialspinner.MaterialSpinner

import java.net.URI

private typealias OnClickListener = View.OnClickListener

open class BaseThingDetailEditionDialog(context: Context) : Dialog(context) {
    protected lateinit var dialog: AlertDialog
    private lateinit var view: View

    /**
     * The positive button gets a null listener in the builder, and its real listener is attached
     * only after show(). A builder-set button closes the dialog on click, while this way the
     * dialog stays open until a subclass dismisses it, for example after a request succeeds.
     * getButton only returns the buttons once the dialog is shown.
     */
    protected fun showDialog(@DrawableRes iconId: Int,
                             @StringRes titleId: Int,
                             content: View,
                             positiveClickListener: OnClickListener) {
        view = content
        dialog = MaterialAlertDialogBuilder(context)
                .setIcon(iconId)
                .setTitle(titleId)
                .setNegativeButton(R.string.common_button_cancel) { _, _ -> dialog.dismiss() }
                .setPositiveButton(R.string.common_button_confirm, null)
                .setCancelable(false)
                .setView(content)
                .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.resources.getColor(R.color.colorPrimary))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveClickListener)
    }

    /**
     * Expects the content view to hold views with ids progressbar and content_layout. Both buttons
     * are disabled so a running request can be neither cancelled nor submitted twice.
     */
    protected fun showProgressLoading() {
        view.findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.content_layout).visibility = View.GONE
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = false
    }

    protected fun hideProgressLoading() {
        view.findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.content_layout).visibility = View.VISIBLE
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = true
    }

    /**
     * The throwable's localized message is inserted into a format resource and shown in a separate
     * alert. It does not close this dialog.
     */
    protected fun onError(context: Context, throwable: Throwable) {
        val errorMessage = context.getString(
                R.string.error_unknown_message,
                throwable.localizedMessage
        )

        DialogUtils.showAlert(
                context,
                R.string.error_unknown_title,
                errorMessage
        )
    }

    /**
     * Keys are sorted and the same list backs the adapter, so a spinner position indexes straight
     * into the returned list. For example, keys {b, a} give [a, b], and position 1 maps to b.
     */
    protected fun initColumnsSpinner(thing: Thing, spinner: MaterialSpinner): MutableList<String> {
        val columns = thing.metadataAttributes.keys.sorted().toMutableList()
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, columns)
                .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        return columns
    }

    /**
     * Returns false when no user is signed in.
     */
    protected fun hasWsThingsPrivilege(workspaceId: URI): Boolean {
        return OpenBleamAuth.getInstance().getCurrentUser()?.hasWorkspacePrivilege(
                workspaceId,
                PrivilegeEnum.MANAGE_WS_THINGS
        ) ?: false
    }
}
