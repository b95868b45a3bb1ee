/*
 * Sets up the Android application process: the companion's static block turns on AppCompat vector
 * support, and onCreate then starts crash reporting, the services and scanner SDK, the feature
 * settings and finally a current-user lookup. The feature settings are assembled with a nested
 * builder of resource IDs, BuildConfig flags and literal strings, and that builder is then saved.
 * Scanner Bluetooth errors are routed to the class logger held in the companion object.
 */
package com.drarivex.id.android.user

import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.facebook.stetho.Stetho
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalrilio.mdk.JalrilioScanner
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.standard.StandardLoggerFactory
import com.jalrilio.mdk.error.ErrorCallback
import com.jalrilio.mdk.error.ErrorCode
import com.jalrilio.openbleam.features.core.featuresConfiguration
import com.jalrilio.openbleam.features.core.save
import com.jalrilio.openbleam.services.application.OpenBleamLicenseProvider
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.messaging.OpenBleamInstallation
import com.jalrilio.openbleam.features.tutorial.TutorialActivity

class IdDrarivexApp : MultiDexApplication() {

    companion object {
        private val LOG = Adele.getLogger(IdDrarivexApp::class.java.name)

        /**
         * This runs once, when the companion is first loaded, so vector support is enabled before
         * any activity inflates drawables.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    /**
     * The steps run in sequence, and the user lookup is issued only after the services and the
     * feature settings have been set up.
     */
    override fun onCreate() {
        super.onCreate()
        initDevTools()
        initOpenBleamSdkAndMdk()
        initOpenBleamFeaturesPrefs()
        OpenBleamAuth.getInstance().getCurrentUser(true)
    }

    /**
     * The about and authentication sections take string and drawable resource IDs, while the
     * sign-up, forgot-password and account sign-in switches come from BuildConfig, so each build
     * variant can turn them on or off.
     */
    private fun initOpenBleamFeaturesPrefs() {
        featuresConfiguration {
            about {
                resMainImage = com.jalrilio.openbleam.features.scanner.R.drawable.about_image
                appVersion = "2.1.2"
                termsNCondition = R.string.terms_condition_support_url
                companyName = R.string.about_company_name
                contactUs = R.string.about_contact_url
                website = R.string.about_website_url
                twitter = R.string.about_twitter_url
                linkedIn = R.string.about_linkedin_url
                youtube = R.string.about_youtube_url
            }
            authentication {
                toolbar {
                    foregroundColor = com.jalrilio.openbleam.forest.R.color.colorPrimaryDark
                }
                isSignupEnabled = BuildConfig.SIGNUP_ENABLED
                isForgotPasswordEnabled = BuildConfig.FORGOT_PASSWORD_ENABLED
                isSigninAccountEnabled = BuildConfig.SIGNIN_ACCOUNT_ENABLED
                defaultTenant = "drarivex"
                termsNCondition = R.string.terms_condition_support_url
                resBackgroundImage = com.jalrilio.openbleam.features.auth.R.drawable.background_authentication
                resSigninFormImage = R.drawable.android_login_screen_dchc_logo
            }
            pastScreen {
                toolbar {
                    foregroundColor = com.jalrilio.openbleam.forest.R.color.colorPrimaryDark
                }
            }
            servicebook {
                formReportName = "report:jalrilio-form.pdf"
            }
            settings {
                tutorialActivityClassName = TutorialActivity::class.java.canonicalName
            }
        }.save()
    }

    private fun initDevTools() {
        // The default Firebase app is initialized before FirebaseCrashlytics.getInstance is
        // called, because that call needs the default app to exist.
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        if (!"release".equals("release")) {
            Adele.configure(StandardLoggerFactory())
            Stetho.initializeWithDefaults(this)
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    private fun initOpenBleamSdkAndMdk() {
        // The tenant string given here matches the defaultTenant set in the authentication
        // settings.
        OpenBleamServices.initialize(this, "drarivex")
        OpenBleamInstallation.initialize(this)
        JalrilioScanner.initialize(
            OpenBleamLicenseProvider.getDefault("YOUR_MDK_LICENSE_KEY"),
            object : ErrorCallback {
                // The message may be null and is passed to the logger unchanged, with the
                // Bluetooth error code and no throwable.
                override fun onBluetoothError(message: String?) {
                    LOG.error(ErrorCode.BLUETOOTH_ERROR, message, null)
                }
            })
    }
}
