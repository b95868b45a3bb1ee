/*
 * Runs a four-page swipeable tutorial in which a ViewPager holds the page fragments, while this
 * fragment owns the shared title, message, indicators and footer buttons around it. A page-change
 * listener rewrites those shared views for the selected position. Skip, next and back presses go
 * to the presenter or the pager, and the presenter calls back into finish, isFirstPage and
 * goToPreviousPage.
 */
package com.jalrilio.openbleam.features.tutorial

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.jalrilio.openbleam.features.core.BaseFragment

/**
 * The tutorial fragment allows the representation of the presenter in UI.
 */
class TutorialFragment : BaseFragment<TutorialContract.Presenter>(), TutorialContract.View {

    companion object {
        fun newInstance(): TutorialFragment {
            return TutorialFragment()
        }
    }

    /**
     * Null until onViewCreated, so navigation calls made before the view exists have no effect.
     */
    private var mViewPager: ViewPager? = null

    init {
        // The presenter's constructor also calls setPresenter on this fragment, so the same
        // instance is passed twice. It must be in place before onViewCreated reads mPresenter.
        setPresenter(TutorialPresenter(this))
    }

    /*------------------------------------------------------------------------------------------*
     |                                   FRAGMENT IMPLEMENTATION                                |
     *------------------------------------------------------------------------------------------*/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tutorial_frag, container, false);
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        // Skip ends the tutorial through the presenter. Next advances the pager, or finishes on
        // the last page.
        requireView().findViewById<Button>(R.id.button_tutorial_footer_skip)?.setOnClickListener { mPresenter?.finishTutorial() }
        requireView().findViewById<Button>(R.id.button_tutorial_footer_next)?.setOnClickListener { goToNextPage() }
        mViewPager = view.findViewById(R.id.viewpager)
        // With four pages, a limit of four on each side keeps every page fragment alive rather
        // than recreating pages while swiping.
        mViewPager?.offscreenPageLimit = 4
        // The pages are nested fragments, so they use the child fragment manager. The presenter is
        // forwarded so the last page can reach it.
        mViewPager?.adapter = TutorialPagerAdapter(this.childFragmentManager, mPresenter)

        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // not implemented
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // not implemented
            }

            // Each selection first clears all four indicators, then fills the one for the new
            // position and sets its title and message. For example, selecting 2 fills indicator3
            // and keeps skip and next visible.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<View>(R.id.view_indicator1)?.setBackgroundResource(R.drawable.circle_transparent)
                requireView().findViewById<View>(R.id.view_indicator2)?.setBackgroundResource(R.drawable.circle_transparent)
                requireView().findViewById<View>(R.id.view_indicator3)?.setBackgroundResource(R.drawable.circle_transparent)
                requireView().findViewById<View>(R.id.view_indicator4)?.setBackgroundResource(R.drawable.circle_transparent)
                when (position) {
                    0 -> this@TutorialFragment.setFirstPage()
                    1 -> {
                        requireView().findViewById<View>(R.id.view_indicator2)?.setBackgroundResource(R.drawable.ic_bleam_indicator_white_10dp)
                        requireView().findViewById<TextView>(R.id.textView_tutorial_title)?.setText(R.string.tutorial_page2_title)
                        requireView().findViewById<TextView>(R.id.textView_tutorial_message)!!.setText(R.string.tutorial_page2_summary)
                        this@TutorialFragment.showSkipAndNextButtons()
                    }
                    2 -> {
                        requireView().findViewById<View>(R.id.view_indicator3)?.setBackgroundResource(R.drawable.ic_bleam_indicator_white_10dp)
                        requireView().findViewById<TextView>(R.id.textView_tutorial_title)?.setText(R.string.tutorial_page3_title)
                        requireView().findViewById<TextView>(R.id.textView_tutorial_message)!!.setText(R.string.tutorial_page3_summary)
                        this@TutorialFragment.showSkipAndNextButtons()
                    }
                    3 -> {
                        requireView().findViewById<View>(R.id.view_indicator4)?.setBackgroundResource(R.drawable.ic_bleam_indicator_white_10dp)
                        requireView().findViewById<TextView>(R.id.textView_tutorial_title)?.setText(R.string.tutorial_page4_title)
                        requireView().findViewById<TextView>(R.id.textView_tutorial_message)!!.setText(R.string.tutorial_page4_summary)
                        // Position 3 is the last page, so the footer becomes a single start
                        // button.
                        this@TutorialFragment.showStartButton()
                    }
                }
            }
        })
        // The listener only reacts to later selections, so the state of page 0 is applied directly
        // here.
        setFirstPage()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                mPresenter?.handleBackPressedBehavior()
            }
        }
        // Each back press is routed to the presenter. With the fragment as lifecycle owner, the
        // callback is active only while the fragment is started and is removed when the fragment
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * The action bar is hidden while the tutorial is visible and shown again in onStop.
     */
    override fun onStart() {
        super.onStart()
        (this.requireActivity() as AppCompatActivity).supportActionBar?.hide()
    }

    override fun onStop() {
        super.onStop()
        (this.requireActivity() as AppCompatActivity).supportActionBar?.show()
    }

    /**
     * Fills indicator1 without clearing the others, which is why onPageSelected clears them before
     * calling this.
     */
    private fun setFirstPage() {
        requireView().findViewById<View>(R.id.view_indicator1)?.setBackgroundResource(R.drawable.ic_bleam_indicator_white_10dp)
        requireView().findViewById<TextView>(R.id.textView_tutorial_title)?.setText(R.string.tutorial_page1_title)
        requireView().findViewById<TextView>(R.id.textView_tutorial_message)!!.setText(R.string.tutorial_page1_summary)
        showSkipAndNextButtons()
    }

    /**
     * Footer for pages 0 to 2: skip is visible, next uses the small border, and the arrow image is
     * shown.
     */
    private fun showSkipAndNextButtons() {
        requireView().findViewById<Button>(R.id.button_tutorial_footer_skip)?.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.button_tutorial_footer_next)?.setText(R.string.tutorial_next_button)
        requireView().findViewById<Button>(R.id.button_tutorial_footer_next)?.setBackgroundResource(R.drawable.shape_button_border_white_small)
        requireView().findViewById<ImageView>(R.id.imageView_button_next)?.visibility = View.VISIBLE
    }

    /**
     * Footer for the last page: skip and the arrow are hidden, and next is relabelled as start
     * with the big border. From here, goToNextPage finishes instead of advancing.
     */
    private fun showStartButton() {
        requireView().findViewById<Button>(R.id.button_tutorial_footer_skip)?.visibility = View.GONE
        requireView().findViewById<Button>(R.id.button_tutorial_footer_next)?.setText(R.string.tutorial_start_button)
        requireView().findViewById<Button>(R.id.button_tutorial_footer_next)?.setBackgroundResource(R.drawable.shape_button_border_white_big)
        requireView().findViewById<ImageView>(R.id.imageView_button_next)?.visibility = View.GONE
    }

    /*------------------------------------------------------------------------------------------*
     |											CONTRACT                            			|
     *------------------------------------------------------------------------------------------*/

    override fun goToPreviousPage() {
        val currentPosition: Int? = mViewPager?.currentItem
        // Does nothing on page 0. For example, from page 2 it moves to page 1, which triggers
        // onPageSelected.
        if (currentPosition != null && currentPosition > 0) {
            mViewPager!!.currentItem = currentPosition - 1
        }
    }

    fun goToNextPage() {
        val currentPosition: Int? = mViewPager?.currentItem
        if (currentPosition != null) {
            // 3 is the last index for the adapter's count of four, so both values must change
            // together.
            if (currentPosition < 3) {
                mViewPager!!.currentItem = currentPosition + 1
            } else {
                mPresenter?.finishTutorial()
            }
        }
    }

    override fun finish() {
        // When hosted by TutorialActivity the whole activity closes. Otherwise it navigates up in
        // its NavController.
        if (this.requireActivity() is TutorialActivity) {
            this.requireActivity().finish()
        } else {
            findNavController().navigateUp()
        }
    }

    override fun isFirstPage(): Boolean {
        // A null pager compares as false, so before the view exists the presenter calls
        // goToPreviousPage, which then does nothing.
        return mViewPager?.currentItem == 0
    }

    /*------------------------------------------------------------------------------------------*
     |										INTERNAL CLASSES									|
     *------------------------------------------------------------------------------------------*/

    inner class TutorialPagerAdapter(fm: FragmentManager, presenter: TutorialContract.Presenter?) : FragmentStatePagerAdapter(fm) {
        /**
         * Each adapter creates its four pages once, and getItem returns these same instances. Only
         * the fourth page receives the presenter.
         */
        private val mFirstPage: TutorialPageFragment = TutorialPageFragment.newInstance(R.layout.tutorial_page1_frag)
        private val mSecondPage: TutorialPageFragment = TutorialPageFragment.newInstance(R.layout.tutorial_page2_frag)
        private val mThirdPage: TutorialPageFragment = TutorialPageFragment.newInstance(R.layout.tutorial_page3_frag)
        private val mFourthPage: TutorialPageFragment = TutorialPageFragment.newInstance(R.layout.tutorial_page4_frag)

        init {
            if (presenter != null) {
                mFourthPage.setPresenter(presenter)
            }
        }

        /**
         * Positions outside 0 to 3 throw, and getCount keeps the pager within that range.
         */
        override fun getItem(position: Int): Fragment {
            val result: Fragment = when (position) {
                0 -> mFirstPage
                1 -> mSecondPage
                2 -> mThirdPage
                3 -> mFourthPage
                else -> throw NullPointerException()
            }

            return result
        }

        override fun getCount(): Int {
            return 4
        }
    }
}
