/*
 * Hosts the file-picker fragments. onCreate builds the first FileExplorerFragment from the
 * "parentFolder" extra, and addFragment swaps in other folders while pushing back stack entries.
 * onBackPressed pops those entries before letting the activity close, and setup failures are
 * reported through showInitError.
 */
package com.jalrilio.openbleam.features.document.explorer.file

import android.os.Bundle
import com.jalrilio.openbleam.features.document.R
import com.jalrilio.openbleam.features.list.PaginatedListActivity
import java.io.File

class FileExplorerActivity: PaginatedListActivity<File>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent == null) {
            showInitError("File Explorer required intent data. Please check documentation.")
            return
        }
        try {
            // A missing extra gives null, which the fragment treats as the external storage root.
            val parentFolder = intent.getStringExtra("parentFolder")
            fragment = FileExplorerFragment.newInstance(parentFolder)
            // Added only on a fresh start, because after recreation the fragment manager restores
            // the fragment it already held.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.contentFrame, fragment).commit()
            includeSearchLayout = false
        } catch (e: Exception) {
            val message = e.message
            showInitError(message)
        }
    }

    /**
     * Each call pushes one entry named by the folder path, so Back returns to the previously shown
     * folder.
     */
    fun addFragment(fragment: FileExplorerFragment, backStackName: String) {
        val transaction = supportFragmentManager?.beginTransaction()
        transaction?.replace(R.id.contentFrame, fragment)
        transaction?.addToBackStack(backStackName)
        transaction?.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        transaction?.commit()
    }

    override fun onBackPressed() {
        // Back unwinds folder fragments one at a time and only closes the activity once none
        // remain.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }
}
