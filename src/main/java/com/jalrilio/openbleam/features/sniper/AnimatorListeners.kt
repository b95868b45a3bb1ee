package com.jalrilio.openbleam.features.sniper

import android.animation.Animator
import android.app.Activity
import android.widget.AbsoluteLayout
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger

/**
 * Package-level logger used by RandomPopper; classes with their own LOG shadow it.
 */
internal val LOG: Logger = Adele.getLogger("AnimatorListeners")

/**
 * Listens to the scan line animation: random dots pop on the bar from its start until it ends or
 * is cancelled.
 */
open class LineAnimatorListener(private val activity: Activity, private val bar: AbsoluteLayout) : Animator.AnimatorListener {

    private var popper: RandomPopper? = null

    override fun onAnimationStart(animation: Animator) {
        popper = RandomPopper(activity, bar).also { it.start() }
    }

    override fun onAnimationEnd(animation: Animator) {
        popper?.askStop()
    }

    override fun onAnimationCancel(animation: Animator) {
        popper?.askStop()
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
