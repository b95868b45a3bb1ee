package com.jalrilio.openbleam.features.tutorial

import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView

/**
 * Contracts between tutorial UI and business logic.
 */
interface TutorialContract {

	/**
	 * Page views only hold the presenter. Of the four pages, only the fourth one is given it.
	 */
	interface ViewPage : BaseView<Presenter>

	/**
	 * This is implemented by the fragment that holds the pager. The presenter drives back
	 * navigation through these calls.
	 */
	interface View : BaseView<Presenter> {

		fun finish()

		fun isFirstPage(): Boolean

		fun goToPreviousPage()

	}

	interface Presenter : BasePresenterContract {

		/**
		 * Finish the tutorial.
		 */
		fun finishTutorial()

		/**
		 * Handle the back navigation button press.
		 */
		fun handleBackPressedBehavior()

	}

}
