/*
 * Runs the signup screen: it inflates the signup layout, binds its inputs into fields held by the
 * base form fragment, and adds a company field that has no base field, so it is looked up by id
 * each time. On submit, the typed values are packed into an AuthenticationForm and passed to the
 * presenter along with the company text. The presenter then calls back into this view to show
 * loading, report the company error or finish with success. While the fragment is resumed inside
 * an AuthenticationActivity it restyles that activity's app bar, and it resets the bar on pause.
 */
package com.drarivex.id.android.user.authentication

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.drarivex.id.android.user.R
import com.drarivex.id.android.user.nav.MainNavigationActivity
import com.google.android.material.textfield.TextInputLayout
import com.jalrilio.openbleam.features.auth.AuthenticationActivity
import com.jalrilio.openbleam.features.auth.AuthenticationForm
import com.jalrilio.openbleam.features.auth.BaseAuthenticationFormFragment
import com.jalrilio.openbleam.features.utils.markRequired
import com.jalrilio.openbleam.forest.R as ForestR
import com.jalrilio.openbleam.features.scanner.R as ScannerR
import `in`.galaxyofandroid.spinerdialog.R as SpinnerR

class CustomAuthenticationSignupFragment : BaseAuthenticationFormFragment<CustomAuthenticationSignupContract.Presenter>(), CustomAuthenticationSignupContract.View {

    /**
     * The presenter's own constructor also calls setPresenter with itself, so both calls store the
     * same instance, and mPresenter is already set before onResume and onButtonSubmit use it.
     */
    init {
        setPresenter(CustomAuthenticationSignupPresenter(this))
    }

    /**
     * The base class's editText and inputLayout fields are assigned here, so onViewCreated's casts
     * and onButtonSubmit's reads depend on this running first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.custom_signup_frag, container, false)
        editText_email = rootView.findViewById(R.id.editText_email)
        inputLayout_email = rootView.findViewById(R.id.inputLayout_email)
        editText_password = rootView.findViewById(R.id.editText_password)
        inputLayout_password = rootView.findViewById(R.id.inputLayout_password)
        editText_firstname = rootView.findViewById(R.id.editText_firstname)
        inputLayout_first_name = rootView.findViewById(R.id.inputLayout_first_name)
        editText_lastname = rootView.findViewById(R.id.editText_lastname)
        inputLayout_last_name = rootView.findViewById(R.id.inputLayout_last_name)
        editText_phone = rootView.findViewById(R.id.editText_phone)
        inputLayout_phone = rootView.findViewById(R.id.inputLayout_phone)
        editText_country = rootView.findViewById(R.id.editText_country)
        inputLayout_country = rootView.findViewById(R.id.inputLayout_country)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each cast requires the layout to use a TextInputLayout for that id. Email and password
        // are not marked required here, but company is, through a direct lookup.
        markRequired(inputLayout_first_name as TextInputLayout)
        markRequired(inputLayout_last_name as TextInputLayout)
        markRequired(inputLayout_phone as TextInputLayout)
        markRequired(inputLayout_country as TextInputLayout)
        markRequired(requireView().findViewById<View>(R.id.inputLayout_company) as TextInputLayout)

        // Relabels a Button found by the library's button_submit id inside this layout's
        // button_submit view. If either lookup fails, the safe calls leave the default label.
        requireView().findViewById<View>(R.id.button_submit)?.findViewById<Button>(ForestR.id.button_submit)?.setText(resources.getString(ScannerR.string.signup_submit_button))

        // The click listener is set on the outer button_submit view, not on the inner Button that
        // was relabeled.
        requireView().findViewById<View>(R.id.button_submit)?.setOnClickListener { onButtonSubmit() }
    }

    override fun onResume() {
        super.onResume()
        // Restyling happens only when the host is an AuthenticationActivity; any other host skips
        // it, and onPause skips the matching reset.
        if (requireActivity() is AuthenticationActivity) {
            (requireActivity() as AuthenticationActivity).appBarLayout.visibility = View.VISIBLE
            (requireActivity() as AuthenticationActivity).appBarLayout.setBackgroundColor(resources.getColor(SpinnerR.color.colorPrimary))
            (requireActivity() as AuthenticationActivity).setImageBackgroundResource(R.drawable.custom_authentication_app_bar)
            (requireActivity() as AuthenticationActivity).setToolbarNavigationIconColor(SpinnerR.color.colorPrimary)
            (requireActivity() as AuthenticationActivity).setToolbarTitle(ScannerR.string.signup_title)
            (requireActivity() as AuthenticationActivity).setImageBackgroundVisibility(true)
        }

        // start runs on every resume, after the app bar has been styled.
        mPresenter?.start(requireContext())
    }

    override fun onPause() {
        super.onPause()
        // Undoes the onResume styling so the next screen in the activity starts from the default
        // app bar.
        if (requireActivity() is AuthenticationActivity) {
            (requireActivity() as AuthenticationActivity).resetAppBarLayout()
        }
    }

    fun onButtonSubmit() {
        // Field order follows the AuthenticationForm constructor: email, password, first name,
        // last name, country, phone, each followed by true.
        val formFields = AuthenticationForm(
                editText_email?.text.toString(), true,
                editText_password?.text.toString(), true,
                editText_firstname?.text.toString(), true,
                editText_lastname?.text.toString(), true,
                editText_country?.text.toString(), true,
                editText_phone?.text.toString(), true)
        // The company text is read straight from the layout and passed separately from the form.
        mPresenter?.signUpUser(formFields, requireView().findViewById<EditText>(R.id.editText_company).text.toString())
    }


    /**
     * Besides what the base class toggles, the company field is disabled while a request is
     * running and re-enabled when it ends.
     */
    override fun setLoadingIndicator(active: Boolean) {
        super.setLoadingIndicator(active)
        requireView().findViewById<EditText>(R.id.editText_company)?.setEnabled(!active)
    }

    /**
     * Closes the authentication activity and opens MainNavigationActivity in a new task, with
     * SINGLE_TOP. requireActivity still works after finish because the fragment stays attached
     * until the activity is destroyed.
     */
    override fun onFormSuccess() {
        requireActivity().finish()
        val intent = Intent(requireActivity(), MainNavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        requireActivity().startActivity(intent)
    }

    override fun companyIsMandatory() {
        // Shows the shared mandatory-field message under the company input.
        requireView().findViewById<TextInputLayout>(R.id.inputLayout_company)?.setError(getString(ForestR.string.common_form_field_mandatory_error))
    }

    /**
     * Turning the error off and then clearing its text removes both the message and its reserved
     * space.
     */
    override fun clearCompanyError() {
        requireView().findViewById<TextInputLayout>(R.id.inputLayout_company)?.setErrorEnabled(false)
        requireView().findViewById<TextInputLayout>(R.id.inputLayout_company)?.setError(null)
    }
}
