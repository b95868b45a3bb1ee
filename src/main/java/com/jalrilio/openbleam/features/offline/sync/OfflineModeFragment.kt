/*
 * A bottom sheet dialog that implements the offline mode view and switches one progress button
 * between start, downloading, downloaded, stop, syncing and synced looks as its presenter directs.
 * The presenter is set through setPresenter, is asked for the current state on every onStart, and
 * gets the user's taps through the start and stop click listeners. Two RxBus listeners are created
 * with the instance and disposed in onDestroy. One updates the offline icon from
 * OfflineModeStateEvent, and the other shows or hides the journal card. The fragment's start and
 * stop are also published on the same bus.
 */
package com.jalrilio.openbleam.features.offline.sync

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.github.razir.progressbutton.attachTextChangeAnimator
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideDrawable
import com.github.razir.progressbutton.showDrawable
import com.github.razir.progressbutton.showProgress
import com.google.android.material.card.MaterialCardView
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.offline.R
import com.jalrilio.openbleam.features.offline.journal.OfflineJournalFetchDataEvent
import com.jalrilio.openbleam.features.view.RoundedBottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable

class OfflineModeFragment : RoundedBottomSheetDialogFragment(), OfflineModeContract.View {

    /**
     * Must be set through setPresenter before onStart, or reading this lateinit field throws.
     */
    private lateinit var mPresenter: OfflineModeContract.Presenter

    private val mDisposable = CompositeDisposable()

    /**
     * These listeners are made before any view exists, so the ?. on view makes events that arrive
     * with no view have no effect.
     */
    init{
        RxBus.listen(OfflineModeStateEvent::class.java)
            .subscribe {
                view?.findViewById<OfflineImageButton>(R.id.offline_icon)?.updateState(it.state)
            }.also { mDisposable.add(it) }

        RxBus.listen(OfflineJournalFetchDataEvent::class.java)
            .subscribe {
                // A total of 0 removes the journal card from the layout; any other total, e.g. 5,
                // shows it.
                view?.findViewById<MaterialCardView>(R.id.card_journal)?.visibility = if (it.total == 0) View.GONE else View.VISIBLE
            }.also { mDisposable.add(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends both constructor-time listeners together; they live as long as the instance, not
        // its view.
        mDisposable.dispose()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.offline_mode_card_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers the button with the progress-button library and turns on animated text
        // changes, which the later showProgress, showDrawable and hideDrawable calls rely on.
        bindProgressButton(requireView().findViewById<Button>(R.id.buttonProgress))

        requireView().findViewById<Button>(R.id.buttonProgress).attachTextChangeAnimator()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the presenter can bring the view up to date each time the sheet
        // becomes visible.
        mPresenter.checkCurrentState()
        RxBus.publish(OfflineModeViewStartEvent())
    }

    override fun onStop() {
        super.onStop()
        RxBus.publish(OfflineModeViewStopEvent())
    }

    override fun showDialog(fragmentManager: FragmentManager) {
        this.show(fragmentManager, tag)
    }

    override fun hideDialog() {
        this.dismiss()
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
            // Starting the loading indicator makes the sheet non-cancelable, and hiding it leaves
            // cancelability unchanged, so the caller must restore it through setCancelable.
            setCancelable(false)
        } else {
            // INVISIBLE keeps the bar's space, so the layout does not shift.
            view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.INVISIBLE
        }
    }

    override fun setLoadingProgression(progress: Int) {
        // Posted to the UI thread so callers on other threads can use it; with no activity
        // attached, the update is dropped.
        activity?.runOnUiThread {
            view?.findViewById<ProgressBar>(R.id.progress_bar)?.progress = progress
        }
    }

    override fun setSubtitleMessage(text: String) {
        activity?.runOnUiThread {
            view?.findViewById<TextView>(R.id.textView_offline_subtitle)?.apply {
                // The text is parsed as HTML, so markup is rendered and a literal < or & must be
                // escaped; API 24 and above use the compact-mode overload.
                this.text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
                    else
                        Html.fromHtml(text)
            }
        }
    }

    override fun setButtonToStart() {
        view?.findViewById<Button>(R.id.buttonProgress)?.run { hideDrawable(R.string.offline_button_start)}
        view?.findViewById<Button>(R.id.buttonProgress)?.run { isEnabled = true }
        view?.findViewById<Button>(R.id.buttonProgress)?.run {
            // The tap disables the button at once, so a second tap cannot launch start again until
            // another setButtonTo... call enables it.
            setOnClickListener {
                mPresenter.launchStartMode()
                view?.findViewById<Button>(R.id.buttonProgress)?.isEnabled = false
            }
        }
        // The context check skips the background change when the fragment is detached.
        if (context != null) view?.findViewById<Button>(R.id.buttonProgress)?.background = context?.resources?.getDrawable(R.drawable.rounded_corner_start)
    }

    override fun setButtonToDownloading() {
        view?.findViewById<Button>(R.id.buttonProgress)?.run {
            showProgress {
                buttonTextRes = R.string.offline_button_downloading
                progressColor = Color.WHITE
            }
        }
    }

    override fun setButtonToDownloaded(onAnimationEnd: () -> Unit) {
        view?.findViewById<Button>(R.id.buttonProgress)?.run {  isEnabled = true }
        // The listener is cleared, so taps during the done display do nothing even though the
        // button stays enabled.
        view?.findViewById<Button>(R.id.buttonProgress)?.setOnClickListener(null)
        view?.findViewById<Button>(R.id.buttonProgress)?.run {
            showDrawable(animatedDrawable()) {
                buttonTextRes = R.string.offline_button_downloaded
            }
        }
        // Handler() binds to the calling thread's looper, so this must be called on a thread that
        // has one. onAnimationEnd runs 2000 ms later, and nothing here cancels it if the sheet is
        // dismissed first.
        Handler().postDelayed({
            onAnimationEnd()
        }, 2000L)
    }

    override fun setButtonToStop() {
        view?.findViewById<Button>(R.id.buttonProgress)?.run { hideDrawable(R.string.offline_button_stop)}
        view?.findViewById<Button>(R.id.buttonProgress)?.run {isEnabled = true}
        view?.findViewById<Button>(R.id.buttonProgress)?.run {
            setOnClickListener {
                mPresenter.launchStopMode()
                view?.findViewById<Button>(R.id.buttonProgress)?.isEnabled = false
            }
        }
        if (context != null) view?.findViewById<Button>(R.id.buttonProgress)?.background = context?.resources?.getDrawable(R.drawable.rounded_corner_stop)
    }

    override fun setButtonToSyncing() {
        view?.findViewById<Button>(R.id.buttonProgress)?.run {
            showProgress {
                buttonTextRes = R.string.offline_button_synchronizing
                progressColor = Color.WHITE
            }
        }
    }

    /**
     * Same steps as setButtonToDownloaded, with the synchronized label.
     */
    override fun setButtonToSynced(onAnimationEnd: () -> Unit) {
        view?.findViewById<Button>(R.id.buttonProgress)?.run { isEnabled = true }
        view?.findViewById<Button>(R.id.buttonProgress)?.setOnClickListener(null)
        view?.findViewById<Button>(R.id.buttonProgress)?.run {
            showDrawable(animatedDrawable()) {
                buttonTextRes = R.string.offline_button_synchronized
            }
        }
        Handler().postDelayed({
            onAnimationEnd()
        }, 2000L)
    }

    override fun setPresenter(presenter: OfflineModeContract.Presenter) {
        this.mPresenter = presenter
    }

    private fun animatedDrawable(): Drawable {
        // The !! throws if the resource cannot be loaded; setBounds gives the check mark a square
        // doneSize-by-doneSize pixel size, since a drawable's bounds start empty.
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.animated_check)!!
        val size = resources.getDimensionPixelSize(R.dimen.doneSize)
        drawable.setBounds(0, 0, size, size)
        return drawable
    }

    /**
     * Has no effect in this view.
     */
    override fun navigate(resId: Int) {}

    companion object {
        /**
         * Takes no arguments; the presenter is attached separately through setPresenter.
         */
        fun newInstance(): OfflineModeFragment = OfflineModeFragment()
    }
}
