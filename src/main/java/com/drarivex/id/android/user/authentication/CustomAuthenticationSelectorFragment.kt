/*
 * Shows the selector screen that routes to sign-in, sign-up or more information. The fragment
 * creates its presenter at construction, inflates selector_frag, and wires the three controls to
 * the matching presenter calls. On each resume it starts the presenter with the current context
 * and hides the host's app bar.
 */
package com.drarivex.id.android.user.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.jalrilio.openbleam.features.auth.AuthenticationActivity
import com.jalrilio.openbleam.features.auth.BaseAuthenticationFragment
import com.jalrilio.openbleam.features.scanner.R
import android.widget.TextView

class CustomAuthenticationSelectorFragment :
    BaseAuthenticationFragment<CustomAuthenticationSelectorContract.Presenter>(),
    CustomAuthenticationSelectorContract.View {
    init {
        // The presenter's own init also calls setPresenter on this view, so the same object is
        // linked twice.
        setPresenter(CustomAuthenticationSelectorPresenter(this@CustomAuthenticationSelectorFragment))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.selector_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getView() is non-null here because onCreateView returned the inflated layout; the safe
        // calls make a click do nothing if no presenter is set.
        getView()!!.findViewById<AppCompatButton>(com.drarivex.id.android.user.R.id.selector_signin_button).setOnClickListener { mPresenter?.openSigninScreen() }
        getView()!!.findViewById<AppCompatButton>(com.drarivex.id.android.user.R.id.selector_signup_button).setOnClickListener { mPresenter?.openSignupScreen() }
        getView()!!.findViewById<TextView>(com.drarivex.id.android.user.R.id.selector_more_information_button).setOnClickListener { mPresenter?.openMoreInformationScreen() }
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.start(requireContext())
        // The sign-in screen turns the app bar back on in its own onResume.
        if (requireActivity() is AuthenticationActivity) {
            (requireActivity() as AuthenticationActivity).appBarLayout.visibility = View.GONE
        }
    }
}
