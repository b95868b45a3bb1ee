/*
 * Sets up the About screen with the app-bar layout, a toolbar whose up button and title are set,
 * and a content frame holding an AboutFragment. An AboutPresenter is then constructed with that
 * fragment.
 */
package com.jalrilio.openbleam.features.about

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity

/**
 * App activity to display About page
 */
class AboutActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_bar_act)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.about_title)

        // After recreation, the fragment manager has already restored the fragment into the frame,
        // so it is reused rather than stacked with a second copy.
        val existing = supportFragmentManager.findFragmentById(R.id.contentFrame) as? AboutFragment
        val fragment = existing ?: AboutFragment()

        if (existing == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.contentFrame, fragment)
            commit()
        }

        AboutPresenter(fragment)
    }

}
