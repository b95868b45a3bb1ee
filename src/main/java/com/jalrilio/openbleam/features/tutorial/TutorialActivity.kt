/*
 * Shows the tutorial by placing a fresh TutorialFragment into the contentFrame container the first
 * time the activity is created.
 */
package com.jalrilio.openbleam.features.tutorial

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity

/**
 * The tutorial activity displays a tutorial to the user.
 */
class TutorialActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the earlier fragment, and adding one again
        // would create a duplicate.
        if (savedInstanceState != null) return

        val tutorialFragment: TutorialFragment = TutorialFragment.newInstance()
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.contentFrame, tutorialFragment)
        transaction.commit()
    }
}
