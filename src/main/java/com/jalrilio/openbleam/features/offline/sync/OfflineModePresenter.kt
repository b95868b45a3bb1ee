/*
 * The presenter runs the offline mode screen by starting or stopping offline mode through
 * OpenBleamOffline and reflecting the result in the view. launchStartMode and launchStopMode share
 * one pattern. Each sets the button when it subscribes, updates the loading progress for every
 * event, and clears the loading state in doFinally. Each calls checkCurrentState on completion.
 * checkCurrentState reads the current offline state, updates the button and subtitle, and
 * publishes an OfflineModeStateEvent on RxBus.
 */
package com.jalrilio.openbleam.features.offline.sync

import android.content.Context

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.offline.R
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.exception.SyncConflictException
import com.jalrilio.openbleam.services.common.utils.DateUtils
import com.jalrilio.openbleam.services.offline.OfflineStateOffline
import com.jalrilio.openbleam.services.offline.OfflineStateOnline
import com.jalrilio.openbleam.services.offline.OfflineStateSyncing
import com.jalrilio.openbleam.services.offline.OfflineSyncProgressedEvent
import com.jalrilio.openbleam.services.offline.OpenBleamOffline
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Offline mode presenter.
 */
class OfflineModePresenter(private val mView: OfflineModeContract.View) : BasePresenter(), OfflineModeContract.Presenter {

    companion object {
        private val LOG = Adele.getLogger(javaClass.name)
    }

    private val openBleamOffline = OpenBleamOffline()

    init {
        // The presenter registers itself with the view during construction, so the view can call
        // it back as soon as it exists.
        mView.setPresenter(this)
    }

    override fun start(context: Context) {
        super.start(context)
        // Offline services are initialized only after the base start has run.
        OpenBleamOfflineServices.initialize()
    }

    /**
     * Launch the start offline mode process and handle the events returned.
     */
    override fun launchStartMode() {
        LOG.i()

        // subscribeOn runs the start work on the IO scheduler, and observeOn delivers every
        // callback below on the main thread, where the view is updated.
        openBleamOffline.start()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    mView.setButtonToDownloading()
                }.doOnError { throwable ->
                    mView.setButtonToStart()
                    onCommonError(mContext, throwable)
                }.doOnNext { event ->
                    notifyViewBeforeProgress()
                    // notifyViewBeforeProgress runs for every event, so progress is reset to 0
                    // each time and then set from the event. For example, an event with progress
                    // 0.42 shows 42.
                    notifyViewDuringProgress(event)
                    mView.setSubtitleMessage(event.message.toString())
                }.doOnComplete(::checkCurrentState)
                .doFinally {
                    // doFinally runs after both completion and error, so the loading indicator is
                    // hidden and cancelling is allowed again in either case.
                    notifyViewAfterProgress()
                }.subscribe()

        LOG.i()
    }

    /**
     * Launch the stop offline mode process and handle the events returned.
     */
    override fun launchStopMode() {
        LOG.i()

        openBleamOffline.stop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    mView.setButtonToSyncing()
                }.doOnError { throwable ->
                    mView.setButtonToStop()
                    // Only the cause of the error is checked. A SyncConflictException found as the
                    // cause shows the conflict alert and publishes an OfflineSyncConflictEvent.
                    // Any other error goes to the common handler.
                    when (throwable.cause) {
                        is SyncConflictException -> {
                            DialogUtils.showAlert(mContext, R.string.offline_error_conflict_title, R.string.offline_error_conflict_message)
                            RxBus.publish(OfflineSyncConflictEvent(throwable.cause as SyncConflictException))
                        }
                        else ->
                            onCommonError(mContext, throwable)
                    }
                }.doOnNext { event ->
                    notifyViewBeforeProgress()
                    notifyViewDuringProgress(event)
                    mView.setSubtitleMessage(event.message.toString())
                }.doOnComplete(::checkCurrentState)
                .doFinally {
                    notifyViewAfterProgress()
                }.subscribe()
    }

    /**
     * Checks the current state of the application and reflects it in the UI.
     */
    override fun checkCurrentState() {
        val currentState = openBleamOffline.state()
        // The syncing state changes only the subtitle and leaves the button as it is. A state that
        // matches no branch changes nothing in the view, but the event below is still published.
        when (currentState) {
            is OfflineStateOffline -> {
                mView.setButtonToStop()
                // since is the time the offline state carries, formatted for display and inserted
                // into the subtitle string.
                val since = DateUtils.getFormattedDate(mContext, currentState.since)
                val message = mContext.resources.getString(R.string.offline_subtitle_activated, since)
                mView.setSubtitleMessage(message)
            }
            is OfflineStateOnline -> {
                mView.setButtonToStart()
                mView.setSubtitleMessage("")
            }
            is OfflineStateSyncing -> {
                mView.setSubtitleMessage("Syncing")
            }
        }

        RxBus.publish(OfflineModeStateEvent(currentState))
    }

    private fun notifyViewBeforeProgress() {
        mView.setLoadingIndicator(true)
        mView.setLoadingProgression(0)
        // Cancelling is blocked while progress is shown and is restored in
        // notifyViewAfterProgress.
        mView.setCancelable(false)
    }

    private fun notifyViewDuringProgress(event: OfflineSyncProgressedEvent) {
        // toInt truncates toward zero, so a progress of 0.999 shows 99.
        val progress = (event.progress * 100).toInt()
        mView.setLoadingProgression(progress)
    }

    private fun notifyViewAfterProgress() {
        mView.setLoadingIndicator(false)
        mView.setCancelable(true)
    }

}
