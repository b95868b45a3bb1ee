/*
 * Declares the view and presenter pair for settings. The view only receives its presenter, while
 * the presenter reads and writes the vibration setting and opens the tutorial, data transfer and
 * about pages.
 */
package com.jalrilio.openbleam.features.settings

import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView

interface SettingsContract {

    interface View : BaseView<Presenter> {}

    interface Presenter : BasePresenterContract {

        fun isVibrationEnabled(): Boolean

        fun openTutorial()

        fun openDataTransfer()

        fun openAbout()

        fun setVibrationSetting(enabled: Boolean)

    }

    companion object {}

}
