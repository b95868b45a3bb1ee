/*
 * Base presenter that keeps the context passed to start, owns an Rx subscription container cleared
 * in onDestroy, and turns errors into alert dialogs. The onCommonError overloads each fill one
 * more argument with null and end in the five-argument version, which picks the dialog texts from
 * the exception type.
 */
package com.jalrilio.openbleam.features.core

import android.content.Context
import android.content.DialogInterface

import androidx.annotation.StringRes

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.exception.AccessDeniedException
import com.jalrilio.openbleam.services.common.exception.AccountDisabledException
import com.jalrilio.openbleam.services.common.exception.EmptyResultException
import com.jalrilio.openbleam.services.common.exception.OpenBleamNetworkException

import io.reactivex.disposables.CompositeDisposable

open class BasePresenter: BasePresenterContract {

    /**
     * Being lateinit, reading this before start throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
        protected set
    /**
     * Disposed in onDestroy. A disposed CompositeDisposable immediately disposes anything added
     * later, so subscriptions made after onDestroy never run.
     */
    val mDisposable = CompositeDisposable()

    override fun start(context: Context) {
        LOG.d()
        mContext = context
    }

    override fun onDestroy() {
        LOG.d()
        mDisposable.dispose()
    }

    fun onCommonError(context: Context, throwable: Throwable) {
        onCommonError(context, throwable, null)
    }

    fun onCommonError(
        context: Context,
        throwable: Throwable,
        positiveButtonListener: DialogInterface.OnClickListener?
    ) {
        onCommonError(context, throwable, null, positiveButtonListener)
    }

    protected fun onCommonError(
        context: Context,
        throwable: Throwable,
        @StringRes titleResId: Int?,
        positiveButtonListener: DialogInterface.OnClickListener?
    ) {
        onCommonError(context, throwable, titleResId, null, positiveButtonListener)
    }

    /**
     * The custom title and message ids apply only to EmptyResultException. The other known types
     * use fixed texts, and any other throwable gets the unknown-error title with its localized
     * message formatted into the message.
     */
    fun onCommonError(
        context: Context,
        throwable: Throwable,
        @StringRes titleResId: Int?,
        @StringRes messageResId: Int?,
        positiveButtonListener: DialogInterface.OnClickListener?
    ) {
        LOG.e()
        // Checks run in order and the first match wins, so a subclass of a listed exception gets
        // that exception's dialog.
        if (throwable is OpenBleamNetworkException) DialogUtils.showAlert(context, R.string.error_connection_title, R.string.error_no_connection_message, positiveButtonListener)
        else if (throwable is AccessDeniedException) DialogUtils.showAlert(context, R.string.error_unauthorized_title, R.string.error_unauthorized_message, positiveButtonListener)
        else if (throwable is AccountDisabledException) DialogUtils.showAlert(context, R.string.error_account_disabled_title, R.string.error_account_disabled_message, positiveButtonListener)
        else if (throwable is EmptyResultException) DialogUtils.showAlert(context, titleResId ?: R.string.error_empty_result_title, messageResId ?: R.string.error_empty_result_message, positiveButtonListener)
        else DialogUtils.showAlert(context, R.string.error_unknown_title, context.getString(R.string.error_unknown_message, throwable.localizedMessage), positiveButtonListener)
    }

    companion object {

        @JvmStatic
        private val LOG = Adele.getLogger(BasePresenter::class.java.name)
    }
}
