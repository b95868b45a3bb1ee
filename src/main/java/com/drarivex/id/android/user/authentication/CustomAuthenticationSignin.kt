/*
 * Adjusts the library sign-in screen for this app. On each resume it makes the host app bar
 * visible again, recolors it, sets the app's background image and toolbar icon color, and shows
 * that image. Choosing no account pops the back stack, which returns to the previous navigation
 * destination.
 */
package com.drarivex.id.android.user.authentication

import androidx.navigation.fragment.findNavController
import com.jalrilio.openbleam.features.auth.AuthenticationActivity
import com.jalrilio.openbleam.features.auth.signin.AuthenticationSigninFragment
import `in`.galaxyofandroid.spinerdialog.R
import android.view.View

class CustomAuthenticationSignin : AuthenticationSigninFragment() {
    override fun onResume() {
        super.onResume()
        if (requireActivity() is AuthenticationActivity) {
            (requireActivity() as AuthenticationActivity).run {
                appBarLayout.visibility = View.VISIBLE
                appBarLayout.setBackgroundColor(this@CustomAuthenticationSignin.resources.getColor(R.color.colorPrimary))
                setImageBackgroundResource(com.drarivex.id.android.user.R.drawable.custom_authentication_app_bar)
                setToolbarNavigationIconColor(R.color.colorPrimary)
                setImageBackgroundVisibility(true)
            }
        }
    }

    override fun onNoAccountClick() {
        findNavController().popBackStack()
    }
}
