/*
 * Hosts the server settings screen inside a navigation host and maps the toolbar's up button onto
 * that host's back stack.
 */
package com.jalrilio.openbleam.features.dory

import android.os.Bundle
import android.view.MenuItem

import androidx.navigation.findNavController

import com.jalrilio.openbleam.features.core.BaseAppCompatActivity

class DoryActivity : BaseAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dory_act)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val navController = findNavController(R.id.dory_host_fragment)
                // When there is nothing left to pop, the default handling runs, but the home press
                // is reported as handled either way.
                if (!navController.popBackStack()) {
                    super.onOptionsItemSelected(item)
                }
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
