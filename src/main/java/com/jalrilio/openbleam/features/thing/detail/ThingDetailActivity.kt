/*
 * Opens the thing detail screen after reading a tenant and a thing id, plus optional display
 * settings, from the launching intent. Launch extras take priority over a URI. An https URI
 * carries the id in Base64. Any other URI carries every setting as a named query parameter. Once
 * tenant and id are present, the activity reuses or attaches a ThingDetailFragment and builds a
 * ThingDetailPresenter with that fragment as its view. Toolbar edit actions and image-pick results
 * are then passed to the presenter or published on RxBus.
 */
package com.jalrilio.openbleam.features.thing.detail

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.webkit.URLUtil
import androidx.appcompat.widget.Toolbar
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.thing.R

/**
 * Thing Detail's activity.
 */
class ThingDetailActivity : BaseAppCompatActivity() {

    companion object {
        /**
         * Inside the companion, javaClass is the companion class, so the logger is named after it.
         */
        private val LOG = Adele.getLogger(javaClass.name)

        /**
         * Get the #ThingDetailActivity component.
         */
        fun componentName(activity: Activity): ComponentName {
            // The companion's declaringClass is the outer activity class, so this yields the
            // activity's fully qualified name within the caller's package.
            return ComponentName(activity.packageName, javaClass.declaringClass?.canonicalName!!)
        }
    }

    private lateinit var mToolbar: Toolbar
    /**
     * Set only at the end of a successful onCreate, and used by the menu handlers below.
     */
    lateinit var mPresenter: ThingDetailPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        LOG.d()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_bar_act)

        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent == null) {
            if (intent.data == null) {
                showInitError("Thing Detail feature required intent data. Please check documentation.")
                return
            }
            if (intent.extras == null) {
                showInitError("Thing Detail feature required intent data. Please check documentation.")
                return
            }
        }

        try {
            val tenant: String?
            val id: String?
            val modules: String?
            val attributesDisplayed: String?
            val attributesHidden: String?
            val attributesNavigable: String?
            val editable: String?
            val ubcodeForPairing: String?
            val bundle = intent.extras
            // Extras win whenever present, even if a URI is also set. Only tenant, id and the
            // "ubcode" extra are read, and all display settings stay null.
            if (bundle != null) {
                tenant = intent.getStringExtra("tenant")
                id = intent.getStringExtra("id")
                modules = null
                attributesDisplayed = null
                attributesHidden = null
                attributesNavigable = null
                editable = null
                ubcodeForPairing = intent.getStringExtra("ubcode")
            } else if (intent.data != null) {
                val uri = intent.data!!
                // Runs before either URI form is parsed, and anything it throws is handled by the
                // catch below.
                checkSameEnvServer(uri)
                if (URLUtil.isHttpsUrl(uri.toString())) {
                    // The first host label is the tenant, so host tenant1.example.com gives
                    // "tenant1". The whole query string, not a named parameter, is decoded with
                    // default Base64 flags to get the id.
                    tenant = uri.host?.split(".")?.first()
                    id = String(Base64.decode(uri.query, 0))
                    modules = null
                    attributesDisplayed = null
                    attributesHidden = null
                    attributesNavigable = null
                    editable = null
                    ubcodeForPairing = null
                } else {
                    // Query parameters not given in the URI come back as null. The presenter
                    // treats these as absent.
                    tenant = uri.getQueryParameter("tenant")
                    id = uri.getQueryParameter("id")
                    modules = uri.getQueryParameter("modules")
                    attributesDisplayed = uri.getQueryParameter("attributesDisplayed")
                    attributesHidden = uri.getQueryParameter("attributesHidden")
                    attributesNavigable = uri.getQueryParameter("attributesNavigable")
                    editable = uri.getQueryParameter("editable")
                    ubcodeForPairing = uri.getQueryParameter("ubcodeForPairing")
                }
            } else {
                tenant = null
                id = null
                modules = null
                attributesDisplayed = null
                attributesHidden = null
                attributesNavigable = null
                editable = null
                ubcodeForPairing = null
            }

            // Tenant and id are mandatory
            if (tenant.isNullOrEmpty() || id.isNullOrEmpty()) {
                showInitError("Thing Detail feature required mandatory parameters in URI. Please check documentation (https://docs.example/wiki/spaces/DEV/pages/426453/Actions)")
                return
            }

            // After recreation, the fragment already in contentFrame is reused so a second one is
            // not added. The presenter is still rebuilt every time.
            val existing = supportFragmentManager.findFragmentById(R.id.contentFrame) as? ThingDetailFragment
            val fragment = existing ?: ThingDetailFragment.newInstance()
            if (existing == null) supportFragmentManager.beginTransaction()
                    .add(R.id.contentFrame, fragment).commit()
            mPresenter = ThingDetailPresenter(
                    view = fragment, tenant = tenant, thingId = id,
                    modules = modules,
                    attributesDisplayed = attributesDisplayed,
                    attributesHidden = attributesHidden,
                    attributesNavigable = attributesNavigable,
                    editable = editable?.toBoolean(),
                    ubcodeForPairing = ubcodeForPairing)
        } catch (exception: Exception) {
            // Parsing failures end here, such as malformed Base64 in an https link, which makes
            // the decoder throw IllegalArgumentException.
            showInitError(exception.message)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_thing_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit_cancel -> {
                // Cancel hides itself, then the presenter leaves edit mode and checks the editable
                // state again.
                setMenuItemVisibility(item.itemId, false)
                mPresenter.onEditCancelActionClick()
                mPresenter.checkEditableMode()
            }
            R.id.action_edit -> {
                // Entering edit mode swaps the edit item for the cancel item before telling the
                // presenter.
                setMenuItemVisibility(item.itemId, false)
                setMenuItemVisibility(R.id.action_edit_cancel, true)
                mPresenter.onEditActionClick()
            }
            android.R.id.home -> {
                onBackPressed()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items return true so the event is not passed on further.
        return true
    }

    fun setMenuItemVisibility(itemId: Int, isVisible: Boolean) {
        mToolbar.menu.findItem(itemId).isVisible = isVisible
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only these two request codes are republished as image-pick events. Every other result
        // goes only to the superclass.
        if (requestCode == 301 || requestCode == 302) {
            RxBus.publish(OnThingImagePickedEvent(requestCode, resultCode, data))
        }
    }

}
