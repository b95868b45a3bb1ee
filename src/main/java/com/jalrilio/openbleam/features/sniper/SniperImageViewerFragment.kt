/*
 * Shows a captured photo full screen, asks the presenter to run detection on it, and sweeps a
 * scanning bar up and down until a result arrives. The presenter hands over a callback through
 * setResponseDetectionCallback. The animator's repeat listener calls it on a later repeat, then
 * clears it and hides the bar. onNewPhoto swaps in a replacement image, rebuilds the animation and
 * restarts detection. initProgressScanningAnimation must create the animator before
 * setDetectionProgressLoaderVisibility or stopAnimator read that lateinit field.
 */
package com.jalrilio.openbleam.features.sniper

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsoluteLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.google.android.material.snackbar.Snackbar
import com.jalrilio.openbleam.features.core.BaseFragment
import com.jalrilio.openbleam.features.utils.ViewUtils

class SniperImageViewerFragment : BaseFragment<SniperImageViewerContract.Presenter>(), SniperImageViewerContract.View {
    private lateinit var snackbar: Snackbar
    /**
     * Set by newInstance before the view is created, and replaced by onNewPhoto.
     */
    lateinit var imageUri: Uri
    private lateinit var responseDetectionCallback: () -> Unit
    private lateinit var animator: ObjectAnimator


    companion object {
        fun newInstance(uri: Uri): SniperImageViewerFragment {
            val fragment = SniperImageViewerFragment()
            fragment.imageUri = uri
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sniper_viewer_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = requireView().findViewById(R.id.imageView_main) as ImageView
        imageView.visibility = View.VISIBLE
        (requireView().findViewById(R.id.imageView_main) as ImageView).setImageURI(imageUri)
        snackbar = Snackbar.make((requireView().findViewById(R.id.root_layout) as RelativeLayout),
                R.string.sniper_snackbar_message, Snackbar.LENGTH_INDEFINITE).setActionTextColor(resources.getColor(R.color.colorPrimary)).setAction(R.string.sniper_snackbar_action) {
            mPresenter?.retakePhoto()
            // The snackbar closes once its action is clicked, so it is shown again 500 ms after
            // asking the presenter for a retake.
            it.postDelayed({ snackbar.show() }, 500)
        }
        initProgressScanningAnimation()
        mPresenter?.start(requireContext())
        mPresenter?.callDetectionProcess(requireActivity(), imageUri)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopAnimator()
    }

    override fun setDetectionProgressLoaderVisibility(visible: Boolean) {
        // Posted to the UI thread so this can be called from any thread; nothing runs while the
        // fragment has no activity.
        activity?.runOnUiThread {
            // Starts the bar only if the animator has not started yet; a false value, or an
            // animator already started, goes to stopAnimator, which does nothing unless the
            // animator is running.
            if (visible && !animator.isStarted) {
                (requireView().findViewById(R.id.progress_scanning_bar) as AbsoluteLayout).visibility = View.VISIBLE
                animator.start()
            } else {
                stopAnimator()
            }
        }
    }

    override fun showRetakePhotoSnackbar() {
        snackbar.show()
    }

    fun onNewPhoto(uri: Uri) {
        this.imageUri = uri
        (requireView().findViewById(R.id.imageView_main) as ImageView).setImageURI(this.imageUri)
        // A fresh animator and listener are built, so the repeat flag starts again at false for
        // the new image's detection.
        initProgressScanningAnimation()
        mPresenter?.callDetectionProcess(requireActivity(), imageUri)
        snackbar.dismiss()
    }

    override fun setResponseDetectionCallback(function: () -> Unit) {
        this.responseDetectionCallback = function
    }

    override fun close() {
        // Skips finish when the activity is absent or already finishing.
        if (activity != null && !activity!!.isFinishing) {
            activity?.finish()
        }
    }

    private fun initProgressScanningAnimation() {
        // The bar travels from the top down to the screen height less its own height; for example,
        // a 1920 px screen and a 40 px bar give 0 to 1880 px.
        val maxHeight = ViewUtils.getHeight(requireActivity()) - (requireView().findViewById(R.id.progress_scanning_bar) as AbsoluteLayout).height
        this.animator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.progress_scanning_bar) as AbsoluteLayout, "translationY", 0f, maxHeight.toFloat())
        this.animator.duration = 1500
        // REVERSE with INFINITE means each 1500 ms sweep down is followed by a 1500 ms sweep up,
        // until end is called.
        this.animator.repeatMode = ValueAnimator.REVERSE
        this.animator.repeatCount = ValueAnimator.INFINITE

        // The detection callback only fires from the second repeat on, so the scan line runs at least once
        var isSecondRepeat = false
        this.animator.addListener(object : LineAnimatorListener(requireActivity(), requireView().findViewById(R.id.progress_scanning_bar) as AbsoluteLayout) {
            override fun onAnimationRepeat(animation: Animator) {
                super.onAnimationRepeat(animation)
                // The first repeat only sets the flag. From the second repeat on, about 3000 ms
                // in, the callback runs if one was set; until then, each later repeat checks
                // again.
                if (isSecondRepeat && this@SniperImageViewerFragment::responseDetectionCallback.isInitialized) {
                    activity?.runOnUiThread(Runnable {
                        responseDetectionCallback()
                        // Swapped for a no-op so a repeat that arrives before end takes effect
                        // cannot deliver the result twice.
                        responseDetectionCallback = {}
                        stopAnimator()
                        (requireView().findViewById(R.id.progress_scanning_bar) as AbsoluteLayout).visibility = View.GONE
                    })
                }
                isSecondRepeat = true
            }
        })
        (requireView().findViewById(R.id.progress_scanning_bar) as AbsoluteLayout).visibility = View.GONE
    }

    fun stopAnimator() {
        if (this.animator.isRunning) {
            this.animator.end()
            // The view may already be gone when called from onDestroy
            view?.findViewById<AbsoluteLayout>(R.id.progress_scanning_bar)?.visibility = View.GONE
        }
    }
}
