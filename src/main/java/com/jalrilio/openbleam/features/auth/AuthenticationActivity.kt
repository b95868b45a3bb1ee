/*
 * Inflates the authentication layout, binds the app bar, toolbar and background image, and applies
 * the authentication feature configuration through resetAppBarLayout. Screens restyle the bar with
 * the public setters and call resetAppBarLayout to return to the configured look.
 */
package com.jalrilio.openbleam.features.auth

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.jalrilio.openbleam.features.core.AuthenticationFeatureConfiguration
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.core.getFeaturesConfiguration
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.services.auth.OpenBleamAuth

/**
 * Hosts the authentication screens (navigation graph authentication_nav) under an app bar the
 * screens restyle.
 */
open class AuthenticationActivity : BaseAppCompatActivity() {

    /**
     * Public so that screens can hide or restyle the app bar; resetAppBarLayout makes it visible
     * again.
     */
    lateinit var appBarLayout: AppBarLayout
    private lateinit var mToolbar: Toolbar
    private lateinit var mImageBackground: ImageView
    /**
     * Null when there is no feature configuration or no authentication part. Every use is a safe
     * call, so the title is then cleared and the background hidden, with nothing else changed.
     */
    private var mConf: AuthenticationFeatureConfiguration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.authentication_act)
        appBarLayout = findViewById(R.id.appBarLayout_authentication)
        mToolbar = findViewById(R.id.toolbar_authentication)
        mImageBackground = findViewById(R.id.imageView_authentication_background)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        // Read before resetAppBarLayout, which depends on it.
        mConf = getFeaturesConfiguration()?.authentication
        resetAppBarLayout()
        // A user already signed in is handed on at once to whoever listens (the app opens its main
        // screen).
        OpenBleamAuth.getInstance().currentUser?.let { RxBus.publish(AuthenticatedUserEvent(it)) }
    }

    fun setImageBackgroundResource(resId: Int) {
        mImageBackground.setImageResource(resId)
    }

    fun setImageBackgroundVisibility(visible: Boolean) {
        mImageBackground.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setToolbarNavigationIconColor(@ColorRes color: Int) {
        // With no navigation icon set, the safe call skips tinting; SRC_ATOP colours only the
        // icon's visible pixels.
        mToolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_ATOP)
    }

    fun setToolbarTitle(@StringRes title: Int) {
        mToolbar.setTitle(title)
    }

    /**
     * Back to the configured app bar: the authentication background image, no title, the toolbar
     * colour on the navigation icon.
     */
    fun resetAppBarLayout() {
        appBarLayout.visibility = View.VISIBLE
        mToolbar.title = null
        mConf?.resBackgroundImage?.let { setImageBackgroundResource(it) }
        // With no configured image, the image a screen set earlier is not cleared, only hidden.
        setImageBackgroundVisibility(mConf?.resBackgroundImage != null)
        mConf?.toolbar?.foregroundColor?.let { setToolbarNavigationIconColor(it) }
    }
}
