/*
 * Decides tutorial navigation from the view's state: back steps to the previous page, or closes
 * the tutorial when the view is already on the first page. The lifecycle calls only log.
 */
package com.jalrilio.openbleam.features.tutorial

import android.content.Context
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger

/**
 * The tutorial presenter handles the business logic of the tutorial UI.
 */
class TutorialPresenter(view: TutorialContract.View) : TutorialContract.Presenter {

    companion object {
        private val LOG: Logger = Adele.getLogger(TutorialPresenter::class.java.name)
    }


    /**
     * Registers this presenter with the view during construction, so both are wired before the
     * constructor returns.
     */
    private val mView: TutorialContract.View = view.apply { view.setPresenter(this@TutorialPresenter) }

    /*------------------------------------------------------------------------------------------*
	 |											CONTRACT										|
	 *------------------------------------------------------------------------------------------*/

    override fun start(context: Context) {
        LOG.i()
    }

    override fun onDestroy() {
        LOG.d()
    }

    override fun handleBackPressedBehavior() {
        LOG.i()
        // For example, on page 2 back goes to page 1, and on page 0 it closes the tutorial.
        if (!mView.isFirstPage()) {
            mView.goToPreviousPage()
        } else {
            finishTutorial()
        }
    }

    override fun finishTutorial() {
        LOG.i()
        return mView.finish()
    }
}
