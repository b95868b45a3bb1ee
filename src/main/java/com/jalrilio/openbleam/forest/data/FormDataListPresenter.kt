/*
 * Loads form data records for one thing and pushes them to a list view. When the offline feature
 * is activated they come from local storage, otherwise from a remote query with filter and sort.
 * Results arrive on the main thread and become list rows with date headers. On failure the view
 * gets an empty list and an alert that closes the activity when OK is tapped. lastPage and
 * pageLoaded are set by remote loads and cleared by resetPaging. loadData does nothing once the
 * last page reports no next page.
 */
package com.jalrilio.openbleam.forest.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.apollographql.apollo.api.Input
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.core.getFeaturesConfiguration
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.forest.R
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataFilter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataSort
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.SortDirection
import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.data.response.Page
import com.jalrilio.openbleam.services.common.exception.AccessDeniedException
import com.jalrilio.openbleam.services.common.exception.AccountDisabledException
import com.jalrilio.openbleam.services.common.exception.OpenBleamNetworkException
import com.jalrilio.openbleam.services.common.utils.DateUtils
import com.jalrilio.openbleam.services.form.OpenBleamForm
import com.jalrilio.openbleam.services.offline.service.form.OpenBleamOfflineForm

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URI
import java.util.ArrayList

class FormDataListPresenter(private val mView: FormDataListContract.View<FormDataListItem>) : FormDataListContract.Presenter<FormDataListItem> {

    companion object {
        private val LOG = Adele.getLogger(this.toString())

        /**
         * Uses the thing-id constructor, so the tenant stays an empty string and no label filter
         * applies.
         */
        fun get(view: FormDataListContract.View<FormDataListItem>, thingId: URI, activity: Activity) = FormDataListPresenter(view, thingId, activity)
    }

    /**
     * Only the remote path assigns this. While it holds a page whose hasNext is false, loadData
     * returns at once.
     */
    override var lastPage: Page? = null
    /**
     * Becomes the loaded page's start plus one, and only when that page produced rows. For
     * example, start 0 gives 1.
     */
    override var pageLoaded: Int = 0
        private set
    private var mTenant = ""
    /**
     * Only the secondary constructors set this and mActivity. A presenter built with the primary
     * constructor alone throws on first access in loadData.
     */
    private lateinit var mThingId: URI
    private var mThingName: String? = null
    private var mFormLabels: List<String>? = null
    private val featuresConfiguration = getFeaturesConfiguration()
    /**
     * Holds only the latest remote page. Each success clears it before refilling, so rows are
     * replaced rather than appended.
     */
    private val mItems = mutableListOf<FormDataListItem>()
    private lateinit var mActivity: Activity

    /**
     * Constructor for a request by thing id
     */
    constructor(view: FormDataListContract.View<FormDataListItem>, thingId: URI, activity: Activity) : this(view) {
        mThingId = thingId
        mActivity = activity
    }

    /**
     * Constructor for a request by filters
     */
    constructor(view: FormDataListContract.View<FormDataListItem>, tenant: String, thingId: URI, thingName: String, formLabels: String?, activity: Activity) : this(view) {
        mTenant = tenant
        mThingId = thingId
        mThingName = thingName
        if (!formLabels.isNullOrEmpty()) {
            // Splits on bare commas without trimming, so "a,b" gives ["a","b"] while "a, b" gives
            // ["a"," b"].
            mFormLabels = formLabels!!.split(",")
        }
        mActivity = activity
    }


    override fun resetPaging() {
        pageLoaded = 0
        lastPage = null
    }

    override fun loadData(nameText: String) {

    }

    override fun loadData(filters: List<ListFilter>?) {
        if (lastPage != null && !lastPage!!.hasNext) {
            return
        }

        // Filter by thing id
        val filter = FormDataFilter(thingId = Input.fromNullable(mThingId))
        var filterInput = Input.fromNullable(filter)

        // Combine with the form labels filter when labels are given
        if (mFormLabels != null && mFormLabels!!.isNotEmpty()) {
            val labels = FormDataFilter(formLabels = Input.fromNullable(mFormLabels))
            // Wraps both filters in an or, so a record matches by thing id or by any of the given
            // labels, not by both.
            filterInput = Input.fromNullable(FormDataFilter(or = Input.fromNullable(listOf(filter, labels))))
        }

        // Sort by create date
        var sort = FormDataSort(createdAt = Input.fromNullable(SortDirection.DESC))
        var sortList = Input.fromNullable(listOf(sort))

        val query = FormDataQuery(filter = filterInput, sort = sortList)

        val call =
            if (OfflineFeature.isActivated()) {
                // The offline path fetches by thing id only. It ignores the tenant, the label
                // filter and paging, and leaves lastPage untouched.
                OpenBleamOfflineForm().getFormDataByThing(mThingId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { data ->
                        mView.setListTitle(data.size, R.string.form_data_list_title)
                        mView.setEmptyListVisibility(data.isEmpty())
                        mView.notifyList(buildFormDataListItem(data))
                    }
            } else {
                OpenBleamForm.getInstance()
                    .getAllFormData(mTenant, query)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { data ->
                        lastPage = data.page
                        if (data.formData.isNotEmpty()) {
                            // If the server reports a total of 0 but still returns records, the
                            // total is replaced by the record count. For example, 12 records gives
                            // a total of 12, so the title does not show zero.
                            if (lastPage?.total == 0L) {
                                lastPage?.total = data.formData.size.toLong()
                            }
                        }

                        // The non-null assertion holds because lastPage was just set from
                        // data.page.
                        mView.setListTitle(lastPage!!, R.string.form_data_list_title)
                        mItems.clear()
                        if (data.formData != null) {
                            mItems.addAll(buildFormDataListItem(data.formData))
                        }
                        LOG.d("items: %d", mItems.size)
                        mView.setEmptyListVisibility(mItems.isEmpty())
                        mView.notifyList(mItems)
                        if (!mItems.isEmpty()) {
                            // Paging advances only for a non-empty page. An empty result leaves
                            // pageLoaded as it was.
                            pageLoaded = data.page.start + 1
                        }
                    }
            }

        // The loading indicator turns on when the request is subscribed. doFinally turns it off
        // after either success or error. The subscription handle is not kept.
        call
            .doOnSubscribe { mView.setLoadingIndicator(true) }
            .doOnError { throwable ->
                LOG.e(throwable)

                // On error any shown rows are replaced with an empty list and the empty-state view
                // is turned on.
                val items = ArrayList<FormDataListItem>()

                mView.setEmptyListVisibility(items.isEmpty())
                mView.notifyList(items)

                // The alert starts from the unknown-error texts. Only the three exception types
                // below switch to specific texts.
                var titleId = R.string.error_unknown_title
                var messageId = R.string.error_unknown_message

                if (throwable is OpenBleamNetworkException) {
                    titleId = R.string.error_connection_title
                    messageId = R.string.error_no_connection_message
                } else if (throwable is AccessDeniedException) {
                    titleId = R.string.error_unauthorized_title
                    messageId = R.string.error_unauthorized_message
                } else if (throwable is AccountDisabledException) {
                    titleId = R.string.error_account_disabled_title
                    messageId = R.string.error_account_disabled_message
                }

                // Tapping OK finishes the activity, so a failed load leaves the screen.
                DialogUtils.showAlert(
                    mActivity,
                    titleId,
                    messageId,
                    R.string.common_ok_button,
                    { _, _ -> mActivity.finish() }
                )
            }
            .doFinally { mView.setLoadingIndicator(false) }
            .subscribe()

    }

    override fun deleteItems(items: List<FormDataListItem>) {
        LOG.d()
    }

    override fun onItemClick(context: Context, formData: FormData) {
        val formReportName: String? = featuresConfiguration?.servicebook?.formReportName
        // Kotlin string concatenation writes a null advancedName or creationDate as the text
        // "null". A record named "Pump" gives "Jalrilio_Pump_" followed by its creation date.
        val targetFileName = "Jalrilio_" + formData.advancedName + "_" + formData.creationDate

        // Every query value is URI-encoded before the preview link is opened with ACTION_VIEW.
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("fusion://formdatapreview?tenant=" + Uri.encode(mTenant) + "&id=" + Uri.encode(formData.id.toString()) + "&targetFileName=" + Uri.encode(targetFileName) + "&reportName=" + Uri.encode(formReportName))
            )
        )
    }

    /**
     * Builds the list items, inserting a date header before the first item of each date interval.
     */
    private fun buildFormDataListItem(formData: List<FormData>): List<FormDataListItem> {
        // Each input record yields one row, preceded by a header row when its date interval has no
        // header yet.
        LOG.d()
        val items = ArrayList<FormDataListItem>()
        for (item in formData) {
            // Records without a creation date, or whose date does not parse, get no header. They
            // follow whatever header came before them.
            if (item.creationDate != null) {

                var separator: String?
                val utcStringToDate = DateUtils.getUtcStringToDate(item.creationDate)
                if (utcStringToDate != null) {
                    separator = DateUtils.DateDelayInterval.getStringDateInterval(mActivity, utcStringToDate)
                    // Scans every row built so far, so a header text appears at most once.
                    // Intervals A, A, B, A give header A, row, row, header B, row, row. The last A
                    // row therefore sits under B, and the grouping relies on the newest-first sort
                    // of the input.
                    for (listItem in items) {
                        if (listItem.headerTitle == separator) {
                            separator = null
                        }
                    }
                    // An empty interval text adds no header row.
                    if (!separator.isNullOrEmpty()) {
                        items.add(FormDataListItem(separator, null))
                    }
                }
            }
            items.add(FormDataListItem(null, item))
        }
        return items
    }
}
