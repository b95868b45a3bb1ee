/*
 * Builds the service book screen from the launching intent's URI. It reads the tenant, thingId,
 * thingName and optional formLabels query parameters. When the three mandatory ones are present,
 * it shows two tabs in a ViewPager: a form data list and an asset document explorer. The form data
 * fragment gets a presenter bound to the same tenant and thing, while the document fragment
 * receives them directly. Missing data or any exception during setup goes to showInitError
 * instead, and results from started activities are passed on to every hosted fragment.
 */
package com.jalrilio.openbleam.features.servicebook

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.document.AssetDocumentExplorerFragment
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.forest.data.FormDataListFragment
import com.jalrilio.openbleam.forest.data.FormDataListPresenter

import java.net.URI

class ServiceBookActivity : BaseAppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.service_book_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        // The standard title is hidden because the thing name is shown in the custom subtitle view
        // set at the end of setup.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent != null && intent.data != null) {
            try {
                val uri = intent.data
                val tenant = uri!!.getQueryParameter("tenant")
                val thingUri = uri.getQueryParameter("thingId")
                val thingName = uri.getQueryParameter("thingName")
                // formLabels is not checked below, so it may reach the presenter as null.
                val formLabels = uri.getQueryParameter("formLabels")

                // All three mandatory parameters must be non-empty. For example, a URI carrying
                // tenant=a and thingId=b but no thingName shows the error and builds no tabs.
                if (tenant.isNullOrEmpty() || thingUri.isNullOrEmpty() || thingName.isNullOrEmpty()) {
                    showInitError(
                        "Service Book feature required mandatory parameters in URI."
                                + " Please check documentation (https://wiki.example/spaces/DEV/pages/426453/Actions)"
                    )
                } else {
                    val listFormDataFragment = FormDataListFragment.newInstance()
                    val listDocumentFragment =
                        AssetDocumentExplorerFragment.newInstance(tenant, "$thingUri")

                    // This order fixes the tab order: position 0 is the form data list and
                    // position 1 is the documents. It must match the titles
                    // ServiceBookPagerAdapter returns for those positions.
                    val fragments = listOf<PaginatedListFragment<*>>(
                        listFormDataFragment,
                        listDocumentFragment
                    )

                    val serviceBookPagerAdapter =
                        ServiceBookPagerAdapter(
                            context = this,
                            fragments = fragments,
                            fm = supportFragmentManager
                        )

                    val mViewPager: ViewPager = findViewById(R.id.viewpager_main)
                    mViewPager.adapter = serviceBookPagerAdapter

                    val tabLayout: TabLayout = findViewById(R.id.tabs)
                    // Looks up the same view id as mViewPager, so the tabs bind to the pager that
                    // already has its adapter.
                    val viewPager: ViewPager = findViewById(R.id.viewpager_main)
                    tabLayout.setupWithViewPager(viewPager)

                    //FormData list presenter
                    val listFormDataPresenter = FormDataListPresenter(
                        view = listFormDataFragment,
                        tenant = tenant,
                        thingId = URI(thingUri),
                        thingName = thingName,
                        formLabels = formLabels,
                        activity = this
                    )

                    listFormDataFragment.setPresenter(listFormDataPresenter)

                    setCustomSubTitle(thingName)
                }
            } catch (e: Exception) {
                // Any failure during setup shows the exception's message, which may be null.
                showInitError(e.message)
            }
        } else {
            showInitError("Service Book feature required intent data. Please check documentation.")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to each fragment the manager currently holds, so both tab fragments
        // see results delivered to this activity.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setCustomSubTitle(text: String?) {
        findViewById<TextView>(R.id.toolbar_custom_subtitle_textView).text = text
        findViewById<TextView>(R.id.toolbar_custom_subtitle_textView).visibility = View.VISIBLE
    }

    companion object {
        fun componentName(activity: Activity): ComponentName {
            // Builds the explicit component ServiceBookActionHandler uses to open this screen. The
            // !! relies on the class having a canonical name.
            return ComponentName(activity.packageName, ServiceBookActivity::class.java.canonicalName!!)
        }
    }

}
