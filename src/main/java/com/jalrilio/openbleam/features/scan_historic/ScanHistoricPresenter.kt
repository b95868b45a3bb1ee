/*
 * Presenter of the scan history screen: it loads stored scans through the OpenBleamScan singleton,
 * deletes them one at a time, by thing id or all at once, and pushes the results to the view.
 * start must run first, because it fetches the scan service that every later action dereferences
 * with !!. Each operation runs on the io scheduler and delivers on the main thread. It shows the
 * loading indicator on subscribe, hides it when finished, and adds its subscription to mDisposable
 * from BasePresenter. Successful deletes reload the list through getAllScans, and deletes made by
 * the user also publish OnScanHistoricDeleteEvent on RxBus.
 */
package com.jalrilio.openbleam.features.scan_historic

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.Toast

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.image.share
import com.jalrilio.openbleam.services.common.data.model.Scan
import com.jalrilio.openbleam.services.scan.OpenBleamScan
import com.jalrilio.openbleam.services.scan.OpenBleamScanContract

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URI

// PRESENTER IMPLEMENTATION ################################################################################################

class ScanHistoricPresenter(val mView: ScanHistoricContract.View) :
        BasePresenter(),
        ScanHistoricContract.Presenter {

    companion object {
        private val LOG = Adele.getLogger(ScanHistoricPresenter::class.java.name)
    }

    /**
     * Null until start assigns it, so any action called earlier throws on the !! dereference.
     */
    private var mOpenBleamScan: OpenBleamScanContract? = null

    init {
        // Registers with the view at construction, so the view can forward its button events here.
        mView.setPresenter(this)
    }

    // Lifecycle

    override fun start(context: Context) {
        super.start(context)
        mOpenBleamScan = OpenBleamScan.getInstance()
        // The filter text view stays hidden until onFilterButton shows it.
        mView.setFilterTextViewVisibility(false)
        getAllScans()
    }

    // Actions

    override fun onDeleteAllButton() {
        LOG.i()
        // Only asks for confirmation; the deletion itself runs in onDeleteAllConfirmation once the
        // user accepts.
        mView.showDeleteAlert()
    }

    override fun onFilterButton() {
        LOG.i()
        mView.setFilterTextViewVisibility(true)
    }

    override fun onDeleteAllConfirmation(context: Context) {
        LOG.i()

        // doFinally hides the loading indicator after both success and error, so it does not stay
        // on after a failed call.
        mDisposable.add(mOpenBleamScan!!.deleteAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { mView.setLoadingIndicator(true) }
                .doFinally { mView.setLoadingIndicator(false) }
                .subscribe(
                        {
                            LOG.d()
                            mView.showToast(context.resources.getString(R.string.scan_historic_delete_all_toast_success), Toast.LENGTH_SHORT)
                            RxBus.publish(OnScanHistoricDeleteEvent())
                            getAllScans()
                        },
                        { throwable ->
                            LOG.e(throwable)
                            onCommonError(context, throwable)
                            // The list is reloaded even after an error, so the view shows whatever
                            // scans remain.
                            getAllScans()
                        }))
    }

    override fun shareScan(activity: Activity, imageView: ImageView, bleamName: String) {
        LOG.i()
        share(imageView, activity, bleamName, R.string.scan_historic_share_chooser_title)
    }

    override fun deleteScan(context: Context, scan: Scan) {
        LOG.i()

        mDisposable.add(mOpenBleamScan!!.delete(scan)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { mView.setLoadingIndicator(true) }
                .doFinally { mView.setLoadingIndicator(false) }
                .subscribe(
                        {
                            LOG.d()
                            // A scan without a thing gives an empty name, so the toast still
                            // formats without a null.
                            val name = if (scan.thing != null) scan.thing!!.name else ""

                            mView.showToast(context.resources.getString(R.string.scan_historic_delete_toast_success, name), Toast.LENGTH_SHORT)
                            RxBus.publish(OnScanHistoricDeleteEvent())
                            getAllScans()
                        },
                        { LOG.e() }))
    }

    override fun deleteScanViaThingId(thingId: URI) {
        LOG.i()

        mDisposable.add(mOpenBleamScan!!.delete(thingId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { mView.setLoadingIndicator(true) }
                .doFinally { mView.setLoadingIndicator(false) }
                .subscribe(
                        {
                            // Unlike deleteScan, this path shows no toast and publishes no event;
                            // it only refreshes the list.
                            getAllScans()
                        },
                        { LOG.e() }))
    }

    override fun getAllScans() {
        LOG.d()

        mDisposable.add(mOpenBleamScan!!.getAllScans()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { mView.setLoadingIndicator(true) }
                .doFinally { mView.setLoadingIndicator(false) }
                .subscribe(
                        { scans ->
                            LOG.d()
                            // The action buttons and the empty-list view are opposites: three
                            // scans show the buttons and hide the empty view, and zero scans do
                            // the reverse.
                            mView.setActionButtonsVisibility(scans.isNotEmpty())
                            mView.setEmptyListVisibility(scans.isEmpty())
                            mView.notifyList(scans)
                        },
                        { LOG.e() }))
    }
}
