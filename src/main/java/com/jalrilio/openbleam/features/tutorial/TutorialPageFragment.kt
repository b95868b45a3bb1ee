package com.jalrilio.openbleam.features.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalrilio.openbleam.features.core.BaseFragment

/**
 * The tutorial page fragment allows the representation a page of the tutorial.
 */
class TutorialPageFragment : BaseFragment<TutorialContract.Presenter>(), TutorialContract.ViewPage {

    companion object {
        fun newInstance(resourceLayout: Int): TutorialPageFragment {
            val f = TutorialPageFragment()
            // The layout id is kept in the arguments, so a page restored after recreation keeps it.
            f.arguments = Bundle().apply { putInt("resourceLayout", resourceLayout) }
            return f
        }
    }

    private val mResourceLayout by lazy { requireArguments().getInt("resourceLayout") }

    override fun setPresenter(presenter: TutorialContract.Presenter) {
        mPresenter = presenter
    }


    /*------------------------------------------------------------------------------------------*
	 |										FRAGMENT										    |
	 *------------------------------------------------------------------------------------------*/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the pager
        // itself.
        return inflater.inflate(mResourceLayout, container, false)
    }

    /*------------------------------------------------------------------------------------------*
     |											CONTRACT                            			|
     *------------------------------------------------------------------------------------------*/

    override fun navigate(resId: Int) {
        // Not used
    }
}
