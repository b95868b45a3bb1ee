/*
 * Serves a fixed list of fragments as ViewPager pages and titles the first three as the thing
 * detail, form template and form data tabs, so callers must pass fragments in that order; any
 * later position gets an empty title.
 */
package com.jalrilio.openbleam.features.scanner.ar

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.jalrilio.openbleam.features.scanner.R

internal class OfflineCoverPagerAdapter(private val context: Context, fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
	override fun getItem(position: Int): Fragment {
		// The count equals the list size, so the pager only asks for indexes inside the list.
		return fragments[position]
	}

	override fun getCount(): Int {
		return fragments.size
	}

	override fun getPageTitle(position: Int): CharSequence? {
		return when (position) {
			0 -> context.resources.getString(R.string.offline_cover_tab_thing_detail)
			1 -> context.resources.getString(R.string.offline_cover_tab_form_template)
			2 -> context.resources.getString(R.string.offline_cover_tab_form_data)
			else -> ""
		}
	}
}
