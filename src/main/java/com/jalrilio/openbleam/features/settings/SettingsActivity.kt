/*
 * Hosts the settings screen in a navigation host fragment. The toolbar's up button steps back
 * through that navigation stack before it leaves the screen.
 */
package com.jalrilio.openbleam.features.settings

import android.os.Bundle
import android.view.MenuItem

import androidx.navigation.findNavController

import com.jalrilio.openbleam.features.core.BaseAppCompatActivity

class SettingsActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_act)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // popBackStack returns false when nothing is left to pop, as on the first settings
                // page, and only then does the default up handling run. Either way, the item
                // counts as handled.
                if (!findNavController(R.id.settings_host_fragment).popBackStack()) {
                    super.onOptionsItemSelected(item)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
