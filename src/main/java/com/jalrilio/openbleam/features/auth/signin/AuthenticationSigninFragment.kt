/*
 * Sign-in screen. It binds the account, email and password fields after inflation, and shows or
 * hides the account field and the forgotten-password and no-account links according to the
 * authentication configuration. Each tap becomes a presenter call with the account and a new form
 * read from the fields. The presenter is created and attached in the constructor, started on every
 * onResume and destroyed with the fragment. It answers through setLoadingIndicator, setFieldError,
 * onFormSuccess and onForgottenPasswordSent.
 */
package com.jalrilio.openbleam.features.auth.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.jalrilio.openbleam.features.auth.AuthenticationForm
import com.jalrilio.openbleam.features.auth.BaseAuthenticationFormFragment
import com.jalrilio.openbleam.features.auth.R
import com.jalrilio.openbleam.features.core.getFeaturesConfiguration
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.OpenBleamServices

/**
 * Sign in with email and password, into the account typed in when the configuration shows that
 * field, else into the default tenant. Forgotten password and "no account" follow the configuration.
 */
open class AuthenticationSigninFragment : BaseAuthenticationFormFragment<AuthenticationSigninContract.Presenter>(),
    AuthenticationSigninContract.View {

    /**
     * Read once when the fragment is built. When it is null, every optional part stays hidden and
     * the account falls back to the services' tenant.
     */
    private val mConf = getFeaturesConfiguration()?.authentication
    private var mEditTextAccount: EditText? = null

    init {
        AuthenticationSigninPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.signin_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mEditTextAccount = view.findViewById(R.id.editText_account)
        editText_email = view.findViewById(R.id.editText_email)
        inputLayout_email = view.findViewById(R.id.inputLayout_email)
        editText_password = view.findViewById(R.id.editText_password)
        inputLayout_password = view.findViewById(R.id.inputLayout_password)
        // The image changes only when the configuration names one; otherwise the layout's own
        // image stays.
        mConf?.resSigninFormImage?.let { view.findViewById<ImageView>(R.id.imageView_signin_form).setImageResource(it) }
        view.findViewById<View>(R.id.inputLayout_account).visibility = visibleIf(mConf?.isSigninAccountEnabled)
        view.findViewById<View>(R.id.textView_signin_forgot_password).apply {
            visibility = visibleIf(mConf?.isForgotPasswordEnabled)
            setOnClickListener { mPresenter?.resetForgottenPassword(account(), form()) }
        }
        view.findViewById<View>(R.id.textView_signin_no_account).apply {
            visibility = visibleIf(mConf?.isSignupEnabled)
            setOnClickListener { onNoAccountClick() }
        }
        view.findViewById<View>(R.id.button_submit).setOnClickListener { mPresenter?.signIn(account(), form()) }
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.start(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.onDestroy()
    }

    open fun onNoAccountClick() {
        navigate(R.id.signup_screen)
    }

    /**
     * The account field is not one of the shared fields, so it is locked here as well.
     */
    override fun setLoadingIndicator(active: Boolean) {
        super.setLoadingIndicator(active)
        mEditTextAccount?.isEnabled = !active
    }

    /**
     * Signed in: the authentication screen closes.
     */
    override fun onFormSuccess() = requireActivity().finish()

    override fun onForgottenPasswordSent() =
        DialogUtils.showAlert(requireContext(), R.string.signin_forgot_password, R.string.signin_forgot_password_sent)

    /**
     * With the account field shown, this is the typed text, trimmed. Otherwise it is the
     * configured default tenant, or the services' current tenant when none is set.
     */
    private fun account(): String =
        if (mConf?.isSigninAccountEnabled == true) mEditTextAccount?.text.toString().trim()
        else mConf?.defaultTenant ?: OpenBleamServices.getTenant()

    /**
     * Only email and password are filled, and both are flagged true. The four other fields are
     * null and flagged false, so validation checks these two alone.
     */
    private fun form() = AuthenticationForm(
        editText_email?.text.toString(), true,
        editText_password?.text.toString(), true,
        null, false, null, false, null, false, null, false)

    /**
     * A null configuration value counts as disabled.
     */
    private fun visibleIf(enabled: Boolean?) = if (enabled == true) View.VISIBLE else View.GONE
}
