package com.jalrilio.openbleam.features.sniper

import android.animation.Animator
import android.view.View
import android.widget.AbsoluteLayout

/**
 * Internal implementation of an AnimatorListener adapted to the RandomPopping architecture.
 */
internal class DotAnimatorListener
/**
 * Constructor of a new DotAnimatorListener instance.
 *
 * @param bar The absolute layout to animate.
 * @param dot The dot to destroy.
 */
internal constructor(
        /**
         * The AbsoluteLayout to which the ImageView is linked.
         */
        private val bar: AbsoluteLayout,
        /**
         * The ImageView to put in the AbsoluteLayout and to animate.
         */
        private val dot: View) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    /**
     * {@inheritDoc}
     */
    override fun onAnimationEnd(animation: Animator) {
        // Each dot lives for one animation run only; removing it here keeps finished dots from
        // piling up on the bar.
        bar.removeView(dot)
    }

    /**
     * {@inheritDoc}
     */
    override fun onAnimationCancel(animation: Animator) {
        // Cancel also removes the dot, so a dot whose animation is stopped early does not stay on
        // the bar.
        bar.removeView(dot)
    }

    /**
     * {@inheritDoc}
     */
    override fun onAnimationRepeat(animation: Animator) {}
}
