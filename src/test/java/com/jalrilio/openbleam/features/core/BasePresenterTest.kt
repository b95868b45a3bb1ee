/*
 * Checks that BasePresenter.onCommonError turns each kind of services error into its own alert,
 * with a title and message read back from the latest dialog Robolectric recorded. Errors are built
 * directly: a network exception, GraphQL errors whose extensions type ends in a code, an
 * EmptyResultException and a plain IllegalStateException for the fallback. It also checks that a
 * listener passed in runs when the dialog's positive button is pressed.
 */
package com.jalrilio.openbleam.features.core

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.jalrilio.openbleam.services.common.exception.EmptyResultException
import com.jalrilio.openbleam.services.common.exception.GraphQlErrors
import com.jalrilio.openbleam.services.common.exception.OpenBleamNetworkException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BasePresenterTest {

    /**
     * Only the code suffix changes between calls, and different codes give different dialogs
     * below: access-denied shows the unauthorized texts and account-disabled the account-disabled
     * texts.
     */
    private fun serverError(code: String) = GraphQlErrors.toException("refused", mapOf("extensions" to mapOf("type" to "nx:error#$code")))

    @Test
    fun eachServicesErrorShowsItsDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()
        val presenter = BasePresenter()
        // Either view may be missing, giving null instead of a crash, so a dialog without a title
        // or message simply fails the equality check.
        fun shown(): Pair<CharSequence?, CharSequence?> = (ShadowDialog.getLatestDialog() as AlertDialog).let {
            it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text to it.findViewById<TextView>(android.R.id.message)?.text
        }
        fun text(id: Int) = activity.getString(id)

        presenter.onCommonError(activity, OpenBleamNetworkException("timeout"))
        assertEquals(text(R.string.error_connection_title) to text(R.string.error_no_connection_message), shown())
        presenter.onCommonError(activity, serverError("access-denied"))
        assertEquals(text(R.string.error_unauthorized_title) to text(R.string.error_unauthorized_message), shown())
        var clicked = false
        presenter.onCommonError(activity, serverError("account-disabled"), DialogInterface.OnClickListener { _, _ -> clicked = true })
        assertEquals(text(R.string.error_account_disabled_title) to text(R.string.error_account_disabled_message), shown())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // AlertDialog delivers button clicks through a posted message, so the main looper must run
        // before the listener's flag is set.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, clicked)
        // an empty result through the short overload, and with the caller's own texts
        presenter.onCommonError(activity, EmptyResultException())
        assertEquals(text(R.string.error_empty_result_title) to text(R.string.error_empty_result_message), shown())
        // Explicit title and message ids replace the defaults, so here common_ok_button's text
        // shows as the message.
        presenter.onCommonError(activity, EmptyResultException(), R.string.error_unknown_title, R.string.common_ok_button, null)
        assertEquals(text(R.string.error_unknown_title) to text(R.string.common_ok_button), shown())
        // An exception of none of the known kinds falls back to the unknown-error texts.
        presenter.onCommonError(activity, IllegalStateException("boom"))
        assertEquals(text(R.string.error_unknown_title) to text(R.string.error_unknown_message), shown())
    }

    @Test
    fun anUnknownErrorRunsTheCallersListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()
        var clicked = false
        // The fallback dialog passes the caller's listener on to its positive button, just as the
        // account-disabled dialog does.
        BasePresenter().onCommonError(activity, IllegalStateException("boom"), DialogInterface.OnClickListener { _, _ -> clicked = true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, clicked)
    }
}
