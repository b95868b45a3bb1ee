package com.jalrilio.openbleam.features.scan_historic

import android.app.Activity
import android.content.Context
import android.widget.ImageView

import com.jalrilio.openbleam.features.core.BaseListView
import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.services.common.data.model.Scan

import java.net.URI

/**
 * Scan historic contract.
 */
interface ScanHistoricContract {

    /**
     * A list view of Scan items, bound to the Presenter below.
     */
    interface View : BaseListView<Presenter, Scan> {
        /**
         * To show a blocked down alert dialog to confirm
         * the suppression of the whole scans saved.
         */
        fun showDeleteAlert()

        /**
         * To show a toast to inform users about the different actions.
         */
        fun showToast(msg: String, duration: Int)

        /**
         * To set visibility for extra buttons.
         */
        fun setActionButtonsVisibility(visible: Boolean)

        /**
         * To set visibility for a TextView displaying the BleamName of the selected scans.
         */
        fun setFilterTextViewVisibility(visible: Boolean)
    }

    /**
     * Deleting all scans takes two calls: onDeleteAllButton, then onDeleteAllConfirmation once the
     * alert from showDeleteAlert is confirmed. Methods that need a Context or Activity take it per
     * call rather than holding one.
     */
    interface Presenter : BasePresenterContract {
        /**
         * To get all scans saved in the database.
         */
        fun getAllScans()

        /**
         * To delete a scan saved in the database.
         * @param scan
         */
        fun deleteScan(context: Context, scan: Scan)

        /**
         * Called when the delete-all button is pressed.
         */
        fun onDeleteAllButton()

        /**
         * To delete all scan history saved in the database.
         */
        fun onDeleteAllConfirmation(context: Context)

        /**
         * To share a scan saved in the database.
         * @param bleamName
         */
        fun shareScan(activity: Activity, imageView: ImageView, bleamName: String)

        /**
         * To delete the scans saved in the database for the given thing id.
         * @param thingId
         */
        fun deleteScanViaThingId(thingId: URI)

        /**
         * To display active button to clear the filter.
         */
        fun onFilterButton()
    }
}
