/*
 * Shows a cloud icon with a badge whose value is the count from OfflineFeature.requiredSync(). The
 * count is read again at construction, on each attach, on each OnOfflineDataMutatedEvent while
 * attached, and on each updateState call. The RxBus subscription is held in one field, replaced on
 * attach and cleared on detach, so only one listener is live at a time.
 */
package com.jalrilio.openbleam.features.offline.sync

import android.content.Context
import android.util.AttributeSet

import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.features.offline.OnOfflineDataMutatedEvent
import com.jalrilio.openbleam.features.offline.R
import com.jalrilio.openbleam.services.offline.OfflineState
import com.jalrilio.openbleam.services.offline.OfflineStateOffline
import io.reactivex.disposables.Disposable

import ru.nikartm.support.ImageBadgeView

class OfflineImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageBadgeView(context, attrs, defStyleAttr) {

    /**
     * The icon and badge are set up before the first count is read. While attached
     * to a window, each OnOfflineDataMutatedEvent recounts the badge.
     */
    init {
        defaultImage()
        initBadge()
        updateBadgeValue()
    }

    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow.
     */
    private var subscription: Disposable? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Disposing any earlier listener first stops a repeated attach from leaving two listeners
        // that each recount.
        subscription?.dispose()
        subscription = RxBus.listen(OnOfflineDataMutatedEvent::class.java).subscribe{ updateBadgeValue() }
        // Recounts at once, since changes made while detached produced no events here.
        updateBadgeValue()
    }

    override fun onDetachedFromWindow() {
        subscription?.dispose()
        subscription = null
        super.onDetachedFromWindow()
    }

    private fun defaultImage(){
        this.setImageResource(R.drawable.ic_baseline_cloud_off_grey_24)
    }

    private fun initBadge(){
        setMaxBadgeValue(10)
        setBadgeTextSize(10f)
        setBadgePadding(2)
        setBadgePosition(1)
    }

    fun updateState(state: OfflineState) {
        // Only OfflineStateOffline gets the green icon; every other state goes back to the grey
        // default.
        if (state is OfflineStateOffline) {
            this.setImageResource(R.drawable.ic_baseline_cloud_off_green_24)
        } else defaultImage()
        updateBadgeValue()
    }

    private fun updateBadgeValue(){
        badgeValue = OfflineFeature.requiredSync()
        // A count of 0 hides the counter; any other value, e.g. 3, shows it.
        setShowCounter(badgeValue != 0)
    }
}
