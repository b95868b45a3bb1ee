/*
 * Hosts a swipe pager of past, scanner and optional future pages, and ties page selection to the
 * scanner so that only the present page turns detection on. onViewCreated builds the adapter. The
 * adapter's constructor creates the pages and sets the indices read by the page listener, the
 * splash event and the scanner's navigation callbacks. The swipe-lock subscriptions made in the
 * constructor last until onDestroy, while the splash subscription is remade with each view.
 */
package com.jalrilio.openbleam.features.scanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jalrilio.mdk.JalrilioScanner
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.event.ShowSplashEvent
import com.jalrilio.openbleam.features.ui.past_screen.PastScreenFragment
import com.jalrilio.openbleam.features.ui.past_screen.PastScreenPresenter
import com.jalrilio.openbleam.features.view.CustomViewPager
import com.jalrilio.openbleam.features.view.DisabledViewPager
import com.jalrilio.openbleam.features.view.EnabledViewPager

import io.reactivex.disposables.CompositeDisposable

import java.util.LinkedList

abstract class MainPagerFragment : Fragment() {

    protected var viewPager: CustomViewPager? = null
        private set
    protected val mDisposable = CompositeDisposable()
    /**
     * Holds only the splash subscription made by each new adapter. It is cleared, not disposed, in
     * onDestroyView so the next view's adapter can add to it again.
     */
    private val mViewDisposable = CompositeDisposable()

    private var adapter: ScreenSlidePagerAdapter? = null
    /**
     * All three stay -1 until the adapter's constructor sets them to 0, 1 and 2.
     */
    private var pastPageIndex = -1
    protected var presentPageIndex = -1
    internal var futurePageIndex = -1

    init {
        // These subscribe at construction, before any view exists. The handlers call requireView,
        // which throws IllegalStateException if an event arrives while the fragment has no view.
        mDisposable.addAll(
            RxBus.listen(EnabledViewPager::class.java).subscribe {
                viewPager?.setSwipeEnabled(true)
                requireView().findViewById<LinearLayout>(R.id.indicators)?.visibility = View.VISIBLE
            },
            RxBus.listen(DisabledViewPager::class.java).subscribe {
                viewPager?.setSwipeEnabled(false)
                requireView().findViewById<LinearLayout>(R.id.indicators)?.visibility = View.INVISIBLE
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.main_frag, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPager = requireView().findViewById(R.id.viewPager_main)
        adapter = ScreenSlidePagerAdapter(childFragmentManager)
        viewPager?.adapter = adapter

        // Reads 1 here because the adapter built above has already set presentPageIndex. The
        // listener is added afterwards, so onPageSelected does not run for this first selection.
        viewPager?.currentItem = presentPageIndex

        // Equals the page count, 2 or 3, so every page stays loaded whichever page is shown.
        val offscreenPageLimit = adapter?.count ?: 0
        viewPager?.offscreenPageLimit = offscreenPageLimit

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var mCurrentPosition = 0

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mCurrentPosition = position
            }

            // Clears all three dots, then marks the selected one. Detection runs only on the
            // present page and is switched off on the past and future pages.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<View>(R.id.indicator_past)?.setBackgroundResource(R.drawable.circle_transparent)
                requireView().findViewById<View>(R.id.indicator_present)?.setBackgroundResource(R.drawable.circle_transparent)
                requireView().findViewById<View>(R.id.indicator_future)?.setBackgroundResource(R.drawable.circle_transparent)

                when (position) {
                    pastPageIndex -> {
                        requireView().findViewById<View>(R.id.indicator_past)?.setBackgroundResource(R.drawable.ic_bleam_indicator_white_10dp)
                        JalrilioScanner.getInstance().disableDetection()
                    }
                    presentPageIndex -> {
                        requireView().findViewById<View>(R.id.indicator_present)?.setBackgroundResource(R.drawable.ic_bleam_indicator_white_10dp)
                        JalrilioScanner.getInstance().enableDetection()
                    }
                    futurePageIndex -> {
                        requireView().findViewById<View>(R.id.indicator_future)?.setBackgroundResource(R.drawable.ic_bleam_indicator_white_10dp)
                        JalrilioScanner.getInstance().disableDetection()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) { }
        })

        // Marks the present dot by hand, because the listener missed the initial selection made
        // above.
        requireView().findViewById<View>(R.id.indicator_present)?.setBackgroundResource(R.drawable.ic_bleam_indicator_white_10dp)

        // Asks the subclass a second time; only a null result matters here, and it hides the
        // future dot.
        if (getFutureFragment() == null) {
            requireView().findViewById<View>(R.id.indicator_future)?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        mViewDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Ends the swipe-lock subscriptions, which are added only once, in the constructor.
        mDisposable.dispose()
        super.onDestroy()
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        private val fragments = LinkedList<Fragment>()

        init {

            // Any ShowSplashEvent returns the pager to the present page, switching to the main
            // thread before touching the pager.
            mViewDisposable.addAll(RxBus.listen(ShowSplashEvent::class.java).subscribe { event ->
                requireActivity().runOnUiThread { this@MainPagerFragment.viewPager?.currentItem = presentPageIndex }
            })

            // Insertion order fixes the indices: past at 0, scanner at 1, and future at 2 only if
            // the subclass returns a page.
            val pastFrag = PastScreenFragment()
            fragments.add(pastFrag)
            PastScreenPresenter(pastFrag)
            pastPageIndex = 0

            val presentFragment = ScannerFragment.newInstance()
            fragments.add(presentFragment)
            ScannerPresenter(
                presentFragment, object : ScannerContract.PresenterListener {
                    override fun goToPastPage() {
                        this@MainPagerFragment.viewPager?.currentItem = pastPageIndex
                    }

                    override fun goToFuturePage() {
                        this@MainPagerFragment.viewPager?.currentItem = futurePageIndex
                    }
                }
            )
            presentPageIndex = 1

            val futureFragment = getFutureFragment()
            // Set to 2 even with no future page. The pager then has two items, and ViewPager
            // clamps a request for item 2 to item 1, so goToFuturePage stays on the present page.
            futurePageIndex = 2
            futureFragment?.let {
                fragments.add(futureFragment)
            }
        }

        override fun getItem(i: Int): Fragment = fragments[i]

        override fun getCount(): Int = fragments.size

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only pages beyond the current count are removed from their fragment manager
            if (position >= this.count) {
                val manager = (`object` as Fragment).fragmentManager
                val trans = manager!!.beginTransaction()
                trans.remove(`object`)
                trans.commit()
            }
        }
    }

    abstract fun getFutureFragment(): Fragment?

    companion object {

        private val LOG: Logger = Adele.getLogger(this.toString())
    }
}
