package com.jalrilio.openbleam.features.sniper

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.widget.AbsoluteLayout
import android.widget.ImageView
import java.util.Random

open class RandomPopper
/**
 * Initialize the RandomPopper.
 * Do not forget to start it.
 *
 * @param activity The activity that shows the popper.
 * @param bar      The rainbow as a view on which the images are added.
 */
constructor(
        /**
         * The activity is used to add bright dots to the bar view.
         */
        private val activity: Activity,
        /**
         * The bar is the view to which the dots are attached.
         */
        private val bar: AbsoluteLayout) : Thread() {

    /**
     * Stop asked state is true when the "askStop" methods is called, otherwise it is false.
     */
    @Volatile
    private var stopAsked: Boolean = false
    /**
     * Random generator shared by all the draws.
     */
    private val random = Random()

    /**
     * Generate a random number of dots.
     * Probability of
     * - 0 dot  =  50% (nothing I mean)
     * - 1 dot  =  40%
     * - 2 dots =  10%
     *
     * @return Between 0 and 2, the random number of dots generated at runtime.
     */
    private val randomNumberOfDots: Int
        get() {
            val random = this.random.nextDouble()
            // One draw sets the count: [0, 0.5) gives 0, [0.5, 0.9) gives 1 and [0.9, 1) gives 2,
            // so the average is 0.6 dots per tick.
            return if (random < 0.5) {
                0
            } else if (random < 0.9) {
                1
            } else {
                2
            }
        }

    /**
     * Get a random background for the dots.
     * Probability for each backgrounds is 1/4.
     *
     * @return Gets a new background according to a uniform random value between 0.0 and 1.0.
     */
    private val randomBackground: Int
        get() {
            val random = this.random.nextDouble()
            val background: Int
            // Quarter-wide bands of one draw give each drawable equal odds; for example, 0.6 picks
            // dark_dot.
            if (random < 0.25) {
                background = R.drawable.bright_dot
            } else if (random < 0.50) {
                background = R.drawable.green_dot
            } else if (random < 0.75) {
                background = R.drawable.dark_dot
            } else {
                background = R.drawable.darker_dot
            }
            return background
        }

    /**
     * {@inheritDoc}
     */
    override fun run() {
        // The flag is checked once per tick, so a stop takes effect after the current batch and
        // sleep.
        while (!stopAsked) {
            val numberOfDots = randomNumberOfDots
            for (i in 0 until numberOfDots) {
                generate()
            }
            try {
                // Each tick lasts at least 16 ms, so at 0.6 dots per tick that is at most about 37
                // dots per second.
                Thread.sleep(16L)
            } catch (e: InterruptedException) {
                // An interrupt is only logged, and the loop goes on until askStop is called.
                LOG.w(e.message, e)
            }

        }
    }

    /**
     * Asks the thread to stop, stopping the "run" method.
     */
    fun askStop() {
        stopAsked = true
    }

    private fun generate() {
        // Dots are square, with the bar's height as their side.
        val diameter = bar.height
        val dot = ImageView(activity)
        dot.setBackgroundResource(randomBackground)

        var xRange = bar.width - diameter
        // nextInt needs a positive bound; when the bar is no wider than a dot, or still has size
        // 0, x is always 0.
        if (xRange <= 0) {
            xRange = 1
        }
        val x = random.nextInt(xRange)
        val layoutParams = AbsoluteLayout.LayoutParams(diameter, diameter, x, 0)

        // Grow the dot.
        val gaussian = random.nextFloat()
        val scaleX = ObjectAnimator.ofFloat<View>(dot, View.SCALE_X, 0f, gaussian)
        val scaleY = ObjectAnimator.ofFloat<View>(dot, View.SCALE_Y, 0f, gaussian)
        val scaling = AnimatorSet()
        scaling.playTogether(scaleX, scaleY)
        scaling.duration = 100

        // Fade out the dot.
        val fade = ObjectAnimator.ofFloat<View>(dot, View.ALPHA, 1f, 0f)
        fade.duration = 300

        // Sequencing the growth and fade.
        val dotAnimation = AnimatorSet()
        // The dot grows for 100 ms, then fades for 300 ms, and the listener removes it when the
        // 400 ms run ends.
        dotAnimation.playSequentially(scaling, fade)
        dotAnimation.addListener(DotAnimatorListener(bar, dot))

        // The dot is built on this thread but added and animated only on the UI thread.
        activity.runOnUiThread {
            bar.addView(dot, layoutParams)
            dotAnimation.start()
        }
    }
}
