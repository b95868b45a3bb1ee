/*
 * Loads the form templates for a thing's workspace from the offline form service, turns them into
 * list rows for the view, and opens the template screen when a row is tapped. Loading runs only
 * when the offline feature is active and a thing was given, through the two-argument constructor
 * or get. onItemClick also reads the thing, so it needs a presenter built with one. Results are
 * fetched on the io scheduler and handled on the main thread.
 */
package com.jalrilio.openbleam.forest.template

import android.content.Context
import android.content.Intent
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.forest.R
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate
import com.jalrilio.openbleam.services.common.data.response.Page
import com.jalrilio.openbleam.services.offline.service.form.OpenBleamOfflineForm
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI

/**
 * Form template list presenter.
 */
class FormTemplateListPresenter : FormTemplateListContract.Presenter<FormTemplateListItem> {
    /**
     * Read-only view of mPageLoaded, which loadData and resetPaging both set back to zero.
     */
    override val pageLoaded: Int
        get() = mPageLoaded
    override var lastPage: Page? = null
    /**
     * Set only by the two-argument constructor; loadData checks isInitialized first, while
     * onItemClick reads it directly.
     */
    private lateinit var mThing: Thing
    private var mPageLoaded = 0
    private val mView: FormTemplateListContract.View<FormTemplateListItem>

    constructor(mView: FormTemplateListContract.View<FormTemplateListItem>) {
        this.mView = mView
    }

    constructor(view: FormTemplateListContract.View<FormTemplateListItem>, thing: Thing) {
        mView = view
        mThing = thing
    }

    override fun resetPaging() {
        mPageLoaded = 0
        lastPage = null
    }

    override fun loadData(filters: List<ListFilter>?) {
        mPageLoaded = 0
        // If the feature is off or no thing was given, no request is made and the view is left as
        // it was.
        if (OfflineFeature.isActivated() && this::mThing.isInitialized) {
            val form = OpenBleamOfflineForm()

            // After observeOn, both doOnSuccess and doOnError run on the main thread, so
            // notifyView may touch the view; errors are only logged.
            form.getFormTemplates(mThing.workspaceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { notifyView(it) }
                    .doOnError(LOG::e)
                    .subscribe()
        }
    }

    override fun loadData(nameText: String) {
        LOG.d()
    }

    override fun deleteItems(items: List<FormTemplateListItem>) {
        LOG.d()
    }

    /**
     * Each template becomes a row with a null header, so this yields no header rows and keeps the
     * input order.
     */
    private fun buildFormTemplateListItem(form: List<FormTemplate>): List<FormTemplateListItem> {
        LOG.d()
        val items = mutableListOf<FormTemplateListItem>()
        form.forEach { items.add(FormTemplateListItem(null, it)) }
        return items
    }

    private fun notifyView(items: List<FormTemplate>) {
        LOG.d()
        // With zero templates, the empty view is shown, the title gets a count of 0 and an empty
        // list is passed.
        mView.setEmptyListVisibility(items.isEmpty())
        mView.setListTitle(items.size, R.string.form_template_list_title)
        mView.notifyList(buildFormTemplateListItem(items))
    }

    override fun onItemClick(context: Context, templateId: URI) {
        // Both extras are strings: the template URI under "id" and the thing's id under "thingId".
        context.startActivity(Intent(context, FormTemplateActivity::class.java).apply {
            putExtra("id", templateId.toString())
            putExtra("thingId", mThing.id.toString())
        })
    }

    companion object {
        internal val LOG: Logger = Adele.getLogger(this.toString())

        /**
         * Always uses the constructor that takes a thing, so presenters from here can both load
         * data and handle clicks.
         */
        fun get(view: FormTemplateListContract.View<FormTemplateListItem>, thing: Thing) = FormTemplateListPresenter(view, thing)
    }
}
