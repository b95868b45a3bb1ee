/*
 * Shows the signup identity form and sends its input to a presenter built from the email and
 * password passed in the fragment arguments. onCreate creates the presenter, onViewCreated wires
 * the clicks and fills the answer spinner, and onResume gives the presenter a context. Submitting
 * reads both name fields and the spinner position and calls signupUser. The presenter then drives
 * the loading state, and on success onFormSuccess closes the activity.
 */
package com.jalrilio.openbleam.features.auth.signup.identity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.jalrilio.openbleam.features.auth.BaseAuthenticationFragment
import com.jalrilio.openbleam.features.auth.R

import fr.ganfra.materialspinner.MaterialSpinner

class AuthenticationSignupIdentityFragment : BaseAuthenticationFragment<AuthenticationSignupIdentityContract.Presenter>(), AuthenticationSignupIdentityContract.View {

    private lateinit var mSpinnerQuestion: MaterialSpinner

    private var mAnswer: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both "email" and "password" arguments are required: if either is absent, the !! below
        // throws before any presenter exists.
        val email = arguments?.getString("email")
        val password = arguments?.getString("password")
        setPresenter(AuthenticationSignupIdentityPresenter(this, email!!, password!!))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.signup_identity_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.textView_signup_terms).setOnClickListener { onTermsClick() }
        view.findViewById<TextView>(R.id.textView_signup_policy).setOnClickListener { onPolicyClick() }

        view.findViewById<View>(R.id.button_submit)?.findViewById<Button>(R.id.button_submit)?.run {
            text = getString(R.string.signup_submit_button)
        }
        view.findViewById<View>(R.id.button_submit)?.setOnClickListener { onButtonSubmit() }


        // The spinner choices come from the signup_answers_array resource and use the platform's
        // simple spinner layouts.
        val arrayAdapter: ArrayAdapter<String> = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, resources.getStringArray(R.array.signup_answers_array))
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.findViewById<MaterialSpinner>(R.id.spinner)?.run {
            adapter = arrayAdapter
            // Stored for onButtonSubmit; because the field is lateinit, a submit before this
            // assignment would throw.
            mSpinnerQuestion = this
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so start is called again each time the
        // fragment returns to the foreground.
        mPresenter?.start(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.onDestroy()
    }

    fun onButtonSubmit() {
        mAnswer = mSpinnerQuestion.selectedItemPosition
        mPresenter?.signupUser(requireView().findViewById<EditText>(R.id.editText_firstname).text.toString(),
                               requireView().findViewById<EditText>(R.id.editText_lastname).text.toString(),
                               mAnswer)
    }

    override fun setLoadingIndicator(active: Boolean) {
        setCommonLoadingIndicator(active)
        // Only the two name fields are disabled while loading; the spinner and submit button are
        // not changed here.
        view?.findViewById<EditText>(R.id.editText_firstname)?.run { isEnabled = !active }
        view?.findViewById<EditText>(R.id.editText_lastname)?.run { isEnabled = !active }
    }

    override fun onFormSuccess() = requireActivity().finish()

    /**
     * The elvis yields Unit when no presenter is set, so the click does nothing.
     */
    fun onTermsClick() = mPresenter?.openTerms() ?: Unit

    fun onPolicyClick() = mPresenter?.openPolicy() ?: Unit
}
