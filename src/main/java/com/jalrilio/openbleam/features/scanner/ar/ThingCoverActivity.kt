/*
 * Shows one thing, identified by a ubcode, as three tabbed pages: its detail, its form templates
 * and its form data. onCreate reads the ubcode from the launching intent, puts the three fragments
 * into a ViewPager with tabs and starts a ThingDetailPresenter for the detail page. The two form
 * pages get presenters only later. A bus subscription registered at construction waits for an
 * OnThingDetailFetchedEvent, then sets the toolbar title to the thing's name and creates and loads
 * both list presenters from the fetched thing.
 */
package com.jalrilio.openbleam.features.scanner.ar

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.scanner.R
import com.jalrilio.openbleam.features.thing.detail.OnThingDetailFetchedEvent
import com.jalrilio.openbleam.features.thing.detail.ThingDetailFragment
import com.jalrilio.openbleam.features.thing.detail.ThingDetailPresenter
import com.jalrilio.openbleam.forest.data.FormDataListFragment
import com.jalrilio.openbleam.forest.data.FormDataListPresenter
import com.jalrilio.openbleam.forest.template.FormTemplateListFragment
import com.jalrilio.openbleam.forest.template.FormTemplateListPresenter

class ThingCoverActivity : BaseAppCompatActivity() {
	/********************************************************************************
	 * Logger
	 ********************************************************************************/
	companion object {
		private val LOG = Adele.getLogger(javaClass.name)
	}

	/********************************************************************************
	 * Private members
	 ********************************************************************************/
	private var mUbcode: String? = null
	/**
	 * Created with the activity, so the bus handler and onCreate work on the same fragment
	 * instances.
	 */
	private val thingDetailFragment: ThingDetailFragment = ThingDetailFragment.newInstance()
	private val formTemplateListFragment: FormTemplateListFragment = FormTemplateListFragment.newInstance()
	private val formDataListFragment: FormDataListFragment = FormDataListFragment.newInstance()

	/********************************************************************************
	 * Override activity
	 ********************************************************************************/

	init {
		mDisposable.addAll(
			RxBus.listen(OnThingDetailFetchedEvent::class.java)
				.subscribe {
					this.findViewById<TextView>(R.id.toolbar_custom_title_textView).text = it.thing.name

					// FormTemplates
					FormTemplateListPresenter(
						formTemplateListFragment,
						it.thing
					).also {
						// Inside this block it is the new template presenter, not the event.
						formTemplateListFragment.setPresenter(it)
						it.loadData()
					}

					// FormDatas
					FormDataListPresenter(
						formDataListFragment,
						it.thing.id,
						this
					).also { presenter ->
						formDataListFragment.setPresenter(presenter)
						// Here it still means the event, because this block names its parameter
						// presenter.
						formDataListFragment.setThing(it.thing)
						presenter.loadData()
					}

				}
		)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.thing_cover_activity)

		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		supportActionBar?.setDisplayShowTitleEnabled(false)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		// Check initial values
		if (intent == null || (intent.extras == null && intent.data == null)) {
			showInitError("ThingCoverActivity feature required intent extras or data. Please check documentation \uD83D\uDCDA")
			return
		}

		mUbcode = if (intent.extras != null) {
			intent.getStringExtra("UBCODE")
		} else if (intent.data != null) {
			intent.data!!.getQueryParameter("ubcode")
		} else {
			null
		}

		LOG.d("ubcode: $mUbcode")

		// Both a missing and an empty ubcode stop setup here, before any pager or presenter is
		// created.
		if (mUbcode.isNullOrEmpty()) {
			showInitError("ThingCoverActivity feature required `ubcode` parameter. Please check documentation \uD83D\uDCDA")
			return
		}

		// Order matters: OfflineCoverPagerAdapter titles positions 0, 1 and 2 as detail, template
		// and data.
		val fragments = listOf<Fragment>(
			thingDetailFragment,
			formTemplateListFragment,
			formDataListFragment
		)

		val frbsa = OfflineCoverPagerAdapter(
			this,
			supportFragmentManager,
			fragments
		)

		// Set up the ViewPager with the sections adapter.
		val viewpager_main = findViewById<ViewPager>(R.id.viewpager_main)
		viewpager_main.adapter = frbsa

		findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager_main))

		// The checks above guarantee that mUbcode is non-empty, so the non-null assertion holds.
		ThingDetailPresenter(
			thingDetailFragment,
			mUbcode!!
		)
	}
}
