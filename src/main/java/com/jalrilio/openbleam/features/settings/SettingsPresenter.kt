/*
 * Backs the settings screen: at construction it registers itself with its view, and then reacts to
 * that view's calls. Vibration is read and switched on the shared JalrilioScanner instance, so the
 * presenter keeps no copy of that state. Tutorial and About open activities named in the features
 * configuration, while data transfer always opens DoryActivity. Changes to the user's login state
 * are ignored.
 */
package com.jalrilio.openbleam.features.settings

import android.content.Intent
import com.jalrilio.mdk.JalrilioScanner
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.core.BaseUserPresenter
import com.jalrilio.openbleam.features.dory.DoryActivity
import com.jalrilio.openbleam.features.utils.launchActivity
import com.jalrilio.openbleam.services.auth.OpenBleamUser

internal class SettingsPresenter(mView: SettingsContract.View) : BaseUserPresenter(), SettingsContract.Presenter {

    /**
     * Read once when the presenter is built; openTutorial and openAbout unwrap it with !!, so a
     * missing configuration or class name throws there.
     */
    private val featuresConfiguration = com.jalrilio.openbleam.features.core.featuresConfiguration

    init {
        // Registering in init means the view holds its presenter before any of its calls can
        // arrive.
        mView.setPresenter(this)
    }

    override fun isVibrationEnabled(): Boolean {
        return JalrilioScanner.getInstance().isVibrationEnabled
    }

    override fun setVibrationSetting(enabled: Boolean) {
        LOG.i()
        if (enabled)
            JalrilioScanner.getInstance().enableVibration()
        else
            JalrilioScanner.getInstance().disableVibration()
    }

    override fun updateAuthenticatedUserInformation(user: OpenBleamUser) {
        // Nothing to do
    }

    override fun updateUnauthenticatedUserInformation() {
        // Nothing to do
    }

    override fun openTutorial() {
        LOG.i()
        launchActivity(mContext, featuresConfiguration?.settings?.tutorialActivityClassName!!)
    }

    override fun openAbout() {
        LOG.i()
        launchActivity(mContext, featuresConfiguration?.settings?.aboutActivityClassName!!)
    }

    override fun openDataTransfer() {
        LOG.i()
        // Unlike Tutorial and About, this target is fixed rather than taken from configuration.
        val intent = Intent(mContext, DoryActivity::class.java)
        mContext.startActivity(intent)
    }

    companion object {

        private val LOG = Adele.getLogger(SettingsPresenter::class.java.name)
    }
}
