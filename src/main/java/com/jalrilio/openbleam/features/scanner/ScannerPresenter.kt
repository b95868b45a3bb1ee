/*
 * Drives the scanner screen's view. It binds itself to the view on construction. On start it
 * stamps the features configuration's about section with a library version string, saves the
 * configuration and asks the view to set up its offline mode. updateUserInformation switches
 * between showing the user's avatar and resetting to the default image, page moves go to the
 * optional listener, and sniper mode opens the image picker activity.
 */
package com.jalrilio.openbleam.features.scanner

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.core.BaseUserPresenter
import com.jalrilio.openbleam.features.core.getFeaturesConfiguration
import com.jalrilio.openbleam.features.core.save
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.features.sniper.SniperImagePickerActivity
import com.jalrilio.openbleam.services.auth.OpenBleamUser

class ScannerPresenter(private val mView: ScannerContract.View,
                       private val mListener: ScannerContract.PresenterListener?) : BaseUserPresenter(), ScannerContract.Presenter {

	companion object {
                private val LOG = Adele.getLogger(ScannerPresenter::class.java.name)
        }

	init {
                // Binding happens in the constructor, so the view holds this presenter before any
                // start call.
                mView.setPresenter(this)
        }

	override fun start(context: Context) {
                super.start(context)

		// Runs after super.start so the base presenter is set up first; save is called even when
		// the about section is absent and nothing is stamped.
		getFeaturesConfiguration()?.also {
			it.about?.let {
				it.libVersion = "1.18.1"
			}
		}!!.save()

		// The offline view is rechecked on every start rather than once at construction.
		checkOfflinePrivilege()
	}

	override fun initCoverSplashActions() {
                mView.setCoverSplashActionFullScreenVisibility(false)
                mView.setCoverSplashActionClearVisibility(false)
        }

	override fun updateAuthenticatedUserInformation(user: OpenBleamUser) {
                // A user without an avatar keeps the anonymous picture (a null URL threw here).
                mView.updateUserImage(user.avatarUrl ?: "")
        }

	override fun updateUnauthenticatedUserInformation() {
                mView.resetUserImage()
        }

	override fun goToPastPage() {
		LOG.i()
		// With no listener the page move is simply dropped.
		mListener?.goToPastPage()
        }

	override fun goToFuturePage() {
		LOG.i()
		mListener?.goToFuturePage()
	}

	override fun updateUserInformation(user: OpenBleamUser?) {
		LOG.i()
                if (user != null) {
                        updateAuthenticatedUserInformation(user)
                } else {
                        updateUnauthenticatedUserInformation()
		}
	}

	override fun launchSniperMode(activity: Activity?) {
		activity?.let {
			// A negative request code means no result comes back through onActivityResult, and a
			// null activity does nothing.
			activity.startActivityForResult(Intent(activity, SniperImagePickerActivity::class.java), -1, null)
		}
	}

	override fun checkOfflinePrivilege() {
		mView.initOfflineView(OfflineFeature.isAllowed())
	}
}
