/*
 * Feeds the service book ViewPager from a fixed list of fragments, with one page per entry. The
 * first two tabs are titled from string resources.
 */
package com.jalrilio.openbleam.features.servicebook

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ServiceBookPagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val fragments: List<Fragment>
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Throws IndexOutOfBoundsException for a position outside the list. The pager only asks
        // for positions below getCount.
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles follow position, not fragment, so reordering the list in ServiceBookActivity
        // needs a matching change here. Positions 2 and above get an empty title.
        return when (position) {
            0 -> context.resources.getString(R.string.servicebook_tab_report)
            1 -> context.resources.getString(R.string.servicebook_tab_document)
            else -> return ""
        }
    }
}
