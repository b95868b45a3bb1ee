/*
 * Runs the camera scanner screen. It inflates a layout around a JalrilioView, checks camera and
 * location permissions, and drives a MonoTagStateMachine. That machine's cover resolver is an
 * OfflineScanResolver or an OpenBleamScanResolver, depending on the OfflineFeature flags. Bus
 * subscriptions made at construction reset the view, force splashes or rebuild the resolver on
 * authentication, splash, pairing, unpairing and offline-mode events, and most of them post their
 * work to the UI thread. Lifecycle callbacks prepare and stop the camera and location updates,
 * gated by the stored permission flags and the page visibility hint. Each successful online scan
 * tags its ubcode onto crash reports and rebuilds the business actions from the signed-in user's
 * workspace privileges.
 */
package com.jalrilio.openbleam.features.scanner

import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalrilio.mdk.JalrilioScanner
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.mdk.cassandra.configurator.resolution.FixedResolutionConfigurator
import com.jalrilio.mdk.state.CoverResolver
import com.jalrilio.mdk.state.MonoTagStateMachine
import com.jalrilio.mdk.state.MonoTagStateMachine.State
import com.jalrilio.mdk.state.StateListener
import com.jalrilio.mdk.uv.JalrilioView
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum
import com.jalrilio.openbleam.features.core.BaseFragment
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.event.ShowSplashEvent
import com.jalrilio.openbleam.features.image.loadAvatar
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.features.offline.cover.OfflineScanResolver
import com.jalrilio.openbleam.features.offline.sync.OfflineImageButton
import com.jalrilio.openbleam.features.offline.sync.OfflineModeContract
import com.jalrilio.openbleam.features.offline.sync.OfflineModeFragment
import com.jalrilio.openbleam.features.offline.sync.OfflineModePresenter
import com.jalrilio.openbleam.features.offline.sync.OfflineModeStateEvent
import com.jalrilio.openbleam.features.offline.sync.OfflineModeViewStartEvent
import com.jalrilio.openbleam.features.offline.sync.OfflineModeViewStopEvent
import com.jalrilio.openbleam.features.scanner.ar.InteractionListenerImpl
import com.jalrilio.openbleam.features.thing.detail.OnPairingSuccessEvent
import com.jalrilio.openbleam.features.thing.detail.ThingDetailBusinessMenuAction
import com.jalrilio.openbleam.features.thing.pair.OnUnpairSuccessEvent
import com.jalrilio.openbleam.features.thing.pair.UnpairBusinessMenuAction
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.OpenBleamUser
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.data.model.Scan
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import com.jalrilio.openbleam.services.common.utils.AssetsUtils
import com.jalrilio.openbleam.services.location.OpenBleamLocation
import com.jalrilio.openbleam.services.offline.OfflineState
import com.jalrilio.openbleam.services.scan.OpenBleamScanResolver
import com.jalrilio.openbleam.services.scan.OpenBleamScanResolver.CachePolicy
import com.jalrilio.openbleam.services.scan.OpenBleamScanResolver.FallbackPolicy

import java.util.Timer
import java.util.TimerTask

/**
 * Serves as the view for the ScannerContract presenter held in mPresenter, and as the single click
 * listener for the header, footer and offline buttons, which onClick routes by view id.
 */
class ScannerFragment : BaseFragment<ScannerContract.Presenter>(), View.OnClickListener, ScannerContract.View {

    companion object {
        private val LOG: Logger = Adele.getLogger(ScannerFragment::class.java.name)

        /** Create a new instance of the fragment */
        fun newInstance(): ScannerFragment = ScannerFragment()
    }

    /**
     * Assigned in onCreateView and not cleared anywhere in this class. Before inflation it is
     * null, so bus handlers that run then skip their calls through the safe-call operator.
     */
    private var mJalrilioView: JalrilioView? = null
    /**
     * Read only in onCreateView. When it is false, the back and next header layouts are hidden.
     */
    private var mShowHeaderNavigation: Boolean = true //Show back and next button in title
    private var mImageViewPresentUserProfile: ImageView? = null //Picture of the current user
    /**
     * Assigned in onCreateView. The OfflineModeStateEvent handler calls updateState on it, so a
     * state change must not be handled before the view is inflated, or the lateinit access throws.
     */
    private lateinit var imageViewOffline: OfflineImageButton
    /**
     * Both stay null until initOfflineView(true) runs. They are then created once and reused on
     * every later call.
     */
    private var offlineModeFragment: OfflineModeContract.View? = null
    private var offlineModePresenter: OfflineModeContract.Presenter? = null
    /**
     * Each resolver is built the first time its mode is needed and then kept. Toggling offline
     * mode reuses the same resolver inside a freshly built state machine.
     */
    private var mOnlineScanResolver: CoverResolver? = null
    private var mOfflineScanResolver: OfflineScanResolver? = null
    /**
     * Replaced on every initScanResolver call and handed to mJalrilioView. Forced splashes and
     * resolver swaps act on whichever machine is current at that moment.
     */
    private var mStateMachine: MonoTagStateMachine? = null
    internal var mScannerActionsView: ScannerActionsView? = null
    /**
     * Set when the online machine enters TRACKING. The tooltip timer reads it so the photo-mode
     * tooltip is skipped once a bleam has been detected.
     */
    internal var isBleamDetectedOnce = false
    /**
     * Mirrors the last setUserVisibleHint value. onResume prepares the camera and enables
     * detection only while it is true.
     */
    private var isFragmentVisible = false
    private var mOpenBleamLocation: OpenBleamLocation? = null
    /**
     * Last offline state received. An event carrying the same state is ignored, so the resolver is
     * rebuilt only when the state actually changes.
     */
    private var mCurrentState: OfflineState? = null
    private val crashlytics = FirebaseCrashlytics.getInstance()
    /**
     * Ubcode of the latest successful online scan, cleared by resetScanner. showSplashEvent falls
     * back to it when an event has no ubcode.
     */
    private var currentUbcode: String? = null

    /**
     * Kept so that hiding the page can cancel a tooltip check that is still pending.
     */
    private var mTooltipTimerTask: TimerTask? = null
    private var mTooltipTimer: Timer? = null

    // Permission
    private var mCameraPermissionGranted: Boolean = false
    /**
     * Both flags are recomputed by managePermissions on each onStart and raised by the Dexter
     * callback. onResume and onPause skip all camera and location work while the camera flag is
     * false.
     */
    private var mLocationPermissionGranted: Boolean = false

    /**
     * Starts true and is overwritten by showSplashEvent with the event's flag. While it is false,
     * buildBusinessActions does nothing, so the menu already shown stays as it is.
     */
    private var resetActions: Boolean? = true

    init {
        // These subscriptions are made when the instance is built, before any view exists, and
        // live until onDestroy. Handlers that post to the activity skip an event that arrives
        // while the fragment is not attached.
        mDisposable.addAll(
            RxBus.listen(AuthenticatedUserEvent::class.java)
                .subscribe {
                    activity?.runOnUiThread {
                        mJalrilioView?.reset()
                        mPresenter?.updateUserInformation(it.user)
                    }
                    // This runs outside the UI-thread block, using whatever mJalrilioView holds when
                    // the event arrives.
                    OpenBleamUser.getInstance().sendAuthCookiesToJalrilioView(mJalrilioView)
                },
            RxBus.listen(ShowSplashEvent::class.java)
                    .subscribe {
                        activity?.runOnUiThread {
                            showSplashEvent(it)
                        }
                    },
            RxBus.listen(OnPairingSuccessEvent::class.java)
                .subscribe { event ->
                    activity?.runOnUiThread {
                        mJalrilioView?.reset()
                        // Pairing success first clears the view, then replays a splash through the
                        // same path as a ShowSplashEvent built from only the paired ubcode.
                        showSplashEvent(ShowSplashEvent(event.ubcode))
                    }
                },
            RxBus.listen(ScanAndOpenOtherAppEvent::class.java)
                    .subscribe {
                        activity?.runOnUiThread {
                            scanAndOpenOtherAppEvent(it)
                        }
                    },
            RxBus.listen(ResetScannerEvent::class.java)
                .subscribe {
                    // resetScanner posts to the UI thread itself, so this handler calls it
                    // directly.
                    resetScanner()
                },
            ServiceRxBus.listen(OnUnpairSuccessEvent::class.java)
                .subscribe {
                    activity?.runOnUiThread {
                        mJalrilioView?.reset()
                        mScannerActionsView?.clearActions()
                    }
                },
            RxBus.listen(OfflineModeViewStartEvent::class.java)
                .subscribe {
                    // These handlers call disableDetection and enableDetection directly, without
                    // posting to the UI thread. Both use requireView, which throws if the fragment
                    // has no view when the offline screen opens or closes.
                    disableDetection()
                },
            RxBus.listen(OfflineModeViewStopEvent::class.java)
                .subscribe {
                    enableDetection()
                },
            RxBus.listen(OfflineModeStateEvent::class.java)
                    .subscribe {
                        if (it.state != mCurrentState) {
                            mCurrentState = it.state
                            imageViewOffline.updateState(mCurrentState!!)
                            // Rebuilding creates a new state machine that matches the new offline
                            // flags and attaches it to the view.
                            initScanResolver()
                        }
                    }
        )
    }

    /**
     * When the page is hidden, this stops the camera and cancels any pending tooltip. When it is
     * shown, it prepares the camera and schedules a one-shot tooltip check.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LOG.i("present visibility: $isVisibleToUser")
        isFragmentVisible = isVisibleToUser
        if (!isVisibleToUser) {
            // If the user has swiped to another page, we stop the scanner.
            mJalrilioView?.jalrilioScannerView?.terminate()
            mTooltipTimerTask?.cancel()
            mTooltipTimer?.cancel()
        }
        else
        {
            mJalrilioView?.jalrilioScannerView?.prepare()
            // The check is scheduled when the actions view is not inflated yet, or when it reports
            // the tooltip as enabled. With a null view, the safe call short-circuits the
            // comparison.
            if(mScannerActionsView == null || mScannerActionsView?.isPhotoModeTooltipEnabled()!!) {
                // Each visible hint creates its own Timer thread. The task cancels that timer
                // after it runs, so the thread ends whether or not the tooltip was shown.
                val timer = Timer()
                val task = object : TimerTask() {
                    override fun run() {
                        // Both flags are read when the task fires, not when it is scheduled.
                        // Detecting a bleam or leaving the page in the meantime suppresses the
                        // tooltip.
                        if (!isBleamDetectedOnce && isFragmentVisible) {
                            // The popup is a window: it is shown from the UI thread (the timer's
                            // thread has no looper, so showing it there threw).
                            activity?.runOnUiThread { mScannerActionsView?.showPhotoModeTooltip() }
                        }
                        timer.cancel()
                    }
                }
                // With a delay of 10000 ms, the tooltip appears only if nothing has been detected
                // during the first 10 seconds after the page becomes visible.
                timer.schedule(task, 10000)
                mTooltipTimerTask = task
                mTooltipTimer = timer
            }
        }
    }

    /**
     * Only inflates the layout and wires the clicks. Scanner setup waits for onViewCreated, which
     * needs the child views found here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        LOG.d()

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.scanner_frag, container, false)

        mJalrilioView = view.findViewById(R.id.jalrilio_view)

        // the header and his button
        val layoutHeaderBack = view.findViewById<LinearLayout>(R.id.layout_topreviouspage)
        layoutHeaderBack.setOnClickListener(this)

        val layoutHeaderNext = view.findViewById<LinearLayout>(R.id.layout_tonextpage)
        layoutHeaderNext.setOnClickListener(this)

        // the footer and his button
        val imageButtonFutureImage = view.findViewById<ImageButton>(R.id.imageButton_future_page)
        imageButtonFutureImage.setOnClickListener(this)
        // Typed as OfflineImageButton so the OfflineModeStateEvent handler can pass it the new
        // state.
        imageViewOffline = view.findViewById(R.id.imageButton_offline)
        imageViewOffline.setOnClickListener(this)

        if (!mShowHeaderNavigation) {
            layoutHeaderBack.visibility = android.view.View.GONE
            layoutHeaderNext.visibility = android.view.View.GONE
        }

        mImageViewPresentUserProfile = view.findViewById(R.id.imageView_present_user_profile)

        mJalrilioView = view.findViewById(R.id.jalrilio_view)
        mScannerActionsView = view.findViewById(R.id.scanner_actions_view)

        return view
    }

    // Permissions
    private fun managePermissions() {
        // Reads the current grants on every call, so a permission changed in system settings is
        // picked up before onResume reads the flags.
        LOG.d()

        // First we check if we have the authorization to use the location and use the camera.
        mCameraPermissionGranted = ContextCompat.checkSelfPermission(requireContext(),
            android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        // Either coarse or fine location counts as granted.
        mLocationPermissionGranted = ContextCompat.checkSelfPermission(requireContext(),
            android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(requireContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

        // The request is made when the camera is missing. If only location is missing, it is not
        // asked for here.
        if (!mCameraPermissionGranted) {
            // if we lack the camera authorization, we ask the user for them.
            Dexter.withContext(requireActivity())
                    .withPermissions(
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(object : MultiplePermissionsListener {

                        // Each granted response can only raise a flag from false to true, and
                        // denied permissions leave the flags unchanged. For example, granting
                        // CAMERA and COARSE while denying FINE sets both flags true.
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            LOG.d()
                            report.grantedPermissionResponses.forEach {
                                if (!mLocationPermissionGranted) {
                                    // The outer check keeps a later non-location grant from
                                    // setting an already true flag back to false.
                                    mLocationPermissionGranted = it.permissionName == android.Manifest.permission.ACCESS_COARSE_LOCATION || it.permissionName == android.Manifest.permission.ACCESS_FINE_LOCATION
                                }
                                if (!mCameraPermissionGranted) {
                                    mCameraPermissionGranted = it.permissionName == android.Manifest.permission.CAMERA
                                }
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                            LOG.d()
                            // Goes straight on to the system prompt without showing a rationale
                            // first.
                            token.continuePermissionRequest()
                        }
                    }).withErrorListener {
                        // Errors from the permission request are only logged, and the flags keep
                        // their earlier values.
                        LOG.e()
                    }.check()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists. If mPresenter is still null at this point, the call is
        // skipped.
        mPresenter?.userInitialization(requireContext())
    }

    override fun onViewCreated(v: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // checkOfflinePrivilege runs before setupJalrilioView and checkCurrentState.
        // offlineModePresenter is non-null here only if initOfflineView(true) has already been
        // called.
        mPresenter?.initCoverSplashActions()

        // Update camera action view for offline mode display
        mPresenter?.checkOfflinePrivilege()

        // initialize the Jalrilio view
        setupJalrilioView()

        // Check the current state for offline mode
        offlineModePresenter?.checkCurrentState()
    }

    override fun onStart() {
        LOG.d()
        super.onStart()
        // Runs on every start, so the permission flags are refreshed before onResume reads them.
        managePermissions()
    }

    override fun onResume() {
        LOG.d()
        super.onResume()

        // Without camera permission, resuming does nothing: no prepare, no detection, no presenter
        // start and no location updates.
        if (mCameraPermissionGranted) {
            // A fragment that resumes while it is not the visible page keeps its camera off.
            // setUserVisibleHint(true) prepares it later.
            if (isFragmentVisible) {
                mJalrilioView?.jalrilioScannerView?.prepare()
                JalrilioScanner.getInstance().enableDetection()
            }

            mPresenter?.start(requireContext())

            if (mLocationPermissionGranted) {
                mOpenBleamLocation?.startLocationUpdates()
            }
        }
    }

    override fun onPause() {
        LOG.d()
        super.onPause()
        // Mirrors onResume. Location updates are stopped only when they could have been started.
        if (mCameraPermissionGranted) {
            mJalrilioView?.jalrilioScannerView?.terminate()
            if (mLocationPermissionGranted) {
                mOpenBleamLocation?.stopLocationUpdates()
            }
        }
    }

    override fun onDestroy() {
        LOG.d()
        // Ends the bus subscriptions made in init. They outlive view destruction and stop only
        // here.
        mDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Uses offline mode only when OfflineFeature is both allowed and activated, and online mode
     * otherwise. Either way, a new MonoTagStateMachine wraps the kept resolver and replaces the
     * one on the view. Called from setupJalrilioView and on every offline state change.
     */
    private fun initScanResolver() {
        LOG.d()
        if (OfflineFeature.isAllowed() && OfflineFeature.isActivated()) {
            if (mOfflineScanResolver == null) {
                mOfflineScanResolver = OfflineScanResolver(requireActivity())
            }
            mStateMachine = MonoTagStateMachine.with(mOfflineScanResolver, object : StateListener<State> {
                override fun onStateChanged(oldState: State?, newState: State?) {
                    // In offline mode, reaching TRACKING immediately calls resetScanner, which
                    // clears the view and the crash-report ubcode.
                    if (newState == State.TRACKING) {
                        resetScanner()
                    }
                }
            })
        } else {
            if (mOnlineScanResolver == null) {
                // The success callback runs for each resolved scan. It records the ubcode and
                // feeds buildBusinessActions.
                mOnlineScanResolver = OpenBleamScanResolver.Builder(requireContext())
                        .cachePolicy(CachePolicy.returnCacheDataAndFetch)
                        .fallbackErrorPolicy(FallbackPolicy.returnFromScenario)
                        .saveUnidentifiedScanInHistoric(true)
                        .onSuccess { scan ->
                            currentUbcode = scan.bleam?.ubcode
                            // A missing or empty ubcode sets currentUbcode to null or empty but
                            // leaves the crash key set by an earlier scan in place.
                            if (currentUbcode?.isNotEmpty() == true) {
                                crashlytics.setCustomKey("ubcode", currentUbcode!!) // This ubcode will be attach to all crash events.
                            }
                            buildBusinessActions(scan)
                        }
                        .build()
            }
            mStateMachine = MonoTagStateMachine.with(mOnlineScanResolver, object : StateListener<State> {
                override fun onStateChanged(oldState: State?, newState: State?) {
                    LOG.d("oldState: %s ; newState: %s", oldState, newState)
                    // Posted to the UI thread because it toggles views. States not listed in the
                    // branches change nothing.
                    activity?.runOnUiThread {
                        when (newState) {
                            State.TRACKING -> {
                                setCoverSplashActionFullScreenVisibility(true)
                                isBleamDetectedOnce = true
                                mScannerActionsView?.closePhotoModeTooltip()
                            }
                            // SPLASH shows only the clear button; the full-screen button keeps
                            // whatever visibility it had.
                            State.SPLASH -> setCoverSplashActionClearVisibility(true)
                            State.NOTHING, State.INIT -> {
                                // The clear button is hidden as the logo is not displayed.
                                setCoverSplashActionClearVisibility(false)
                                setCoverSplashActionFullScreenVisibility(false)
                            }
                            else -> {}
                        }
                    }
                }
            })
        }

        mJalrilioView?.setStateMachine(mStateMachine)
    }

    private fun setupJalrilioView() {
        LOG.d()
        // The resolution is set before initScanResolver attaches a state machine to the view.
        mJalrilioView?.jalrilioScannerView?.setResolution(FixedResolutionConfigurator(1280, 720))

        // Vibration defaults to on when the preference key has never been saved.
        if (PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("pref_key_pref_vibration", true)) {
            JalrilioScanner.getInstance().enableVibration()
        } else {
            JalrilioScanner.getInstance().disableVibration()
        }

        // Needs mJalrilioView from onCreateView, since the new state machine is attached to it.
        initScanResolver()
        // Casts the activity to AppCompatActivity, so the host activity must be one or this
        // throws.
        mJalrilioView?.setCoverEventListener(InteractionListenerImpl[(activity as AppCompatActivity)])
        mJalrilioView?.setLoader(AssetsUtils.loadAssetTextAsString(requireContext(), "loader.html"))

        // Fetched with the application context. Its updates are started and stopped in onResume
        // and onPause only when location permission is granted.
        mOpenBleamLocation = OpenBleamLocation.getInstance(activity?.applicationContext)

        // jalrilioScannerView must be present in the layout, or this throws.
        mScannerActionsView?.setJalrilioScannerView(mJalrilioView?.jalrilioScannerView!!)

        // The full-screen button calls the no-argument forceSplash on whichever machine is current
        // when tapped. The clear button shares resetScanner with the bus events.
        mScannerActionsView?.setListener(object : CameraActionsViewListener {
            override fun onFullScreenButton() {
                mStateMachine?.forceSplash()
            }

            override fun onClearButton() {
                resetScanner()
            }

            override fun onSniperMode() {
                mPresenter?.launchSniperMode(activity)
            }
        })
    }

    fun onPreviousPage() {
        LOG.d()
        mPresenter?.goToPastPage()
    }

    fun onNextPage() {
        LOG.d()
        mPresenter?.goToFuturePage()
    }

    fun onOfflineButtonClick() {
        LOG.d()
        // Does nothing until initOfflineView(true) has created the dialog fragment.
        offlineModeFragment?.showDialog(parentFragmentManager)
    }

    /**
     * Updates the user image
     * @param avatarUrl the avatar url
     */
    override fun updateUserImage(avatarUrl: String) {
        // An empty URL leaves the current picture unchanged; resetUserImage is what restores the
        // anonymous avatar.
        if (!TextUtils.isEmpty(avatarUrl)) {
            mImageViewPresentUserProfile?.loadAvatar(avatarUrl)
        }
    }

    /**
     * Resets the user image
     */
    override fun resetUserImage() {
        mImageViewPresentUserProfile?.setImageResource(R.drawable.avatar_anonymous)
    }

    override fun setCoverSplashActionFullScreenVisibility(visible: Boolean) {
        LOG.d("visible: %s", visible)
        mScannerActionsView?.setCoverSplashActionFullScreenVisibility(visible)
    }

    override fun setCoverSplashActionClearVisibility(visible: Boolean) {
        LOG.d("visible: %s", visible)
        mScannerActionsView?.setCoverSplashActionClearVisibility(visible)
    }

    /**
     * On its first visible call it creates the offline dialog and its presenter and starts that
     * presenter once; later calls only show or hide the button. Hiding the button does not release
     * either object.
     */
    override fun initOfflineView(visible: Boolean) {
        LOG.d("visible: %s", visible)
        if (visible) {
            if (offlineModeFragment == null) {
                offlineModeFragment = OfflineModeFragment.newInstance()
            }
            if (offlineModePresenter == null) {
                offlineModePresenter = OfflineModePresenter(offlineModeFragment!!)
                offlineModePresenter?.start(requireContext())
            }
            requireView().findViewById<OfflineImageButton>(R.id.imageButton_offline).visibility = android.view.View.VISIBLE
        } else {
            requireView().findViewById<OfflineImageButton>(R.id.imageButton_offline).visibility = android.view.View.GONE
        }
    }

    fun enableDetection() {
        requireView().findViewById<LinearLayout>(R.id.layout_scan_off).visibility = android.view.View.GONE
        JalrilioScanner.getInstance().enableDetection()
    }

    /**
     * The layout_scan_off overlay follows the scanner's detection flag: it is shown after
     * detection stops and hidden just before detection resumes.
     */
    fun disableDetection() {
        JalrilioScanner.getInstance().disableDetection()
        requireView().findViewById<LinearLayout>(R.id.layout_scan_off).visibility = android.view.View.VISIBLE
    }

    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.layout_topreviouspage -> onPreviousPage()
            // The header next layout and the footer future-page button trigger the same action.
            R.id.layout_tonextpage, R.id.imageButton_future_page -> onNextPage()
            R.id.imageButton_offline -> onOfflineButtonClick()
        }
    }

    /**
     * Rebuilds the action menu from the scanned thing and the user's workspace privileges, all on
     * the UI thread. When resetActions is true, existing actions are cleared first, even if no
     * user, thing, workspace id or roles are present and nothing gets added. For example, a user
     * who holds only MANAGE_WS_THINGS on the thing's workspace gets just the thing-detail action.
     */
    private fun buildBusinessActions(scan: Scan) {
        if (resetActions!!) { // Avoid to add business menu several times
            activity?.runOnUiThread {
                try {
                    mScannerActionsView?.clearActions()
                    val openBleamUser = OpenBleamAuth.getInstance()
                    val user = openBleamUser.getCurrentUser()
                    if (user != null) {
                        val roles = user.workspaceRoles
                        if (scan.thing != null) {
                            // View thing detail
                            if (scan.thing?.workspaceId != null && roles != null && roles.isNotEmpty()) {
                                val actions = mutableListOf<BusinessMenuAction>()
                                // Unpairing
                                if (user.hasWorkspacePrivilege(scan.thing?.workspaceId, PrivilegeEnum.MANAGE_WS_UNPAIRING)) {
                                    // The ubcode is taken from the scan itself; a scan without one
                                    // gets no unpair action.
                                    scan.bleam?.ubcode?.let { ubcode ->
                                        actions.add(UnpairBusinessMenuAction.get(activity as AppCompatActivity, scan.thing!!, ubcode))
                                    }
                                }
                                // Manage thing
                                if (user.hasWorkspacePrivilege(scan.thing?.workspaceId, PrivilegeEnum.MANAGE_WS_THINGS)) {
                                    // Both actions capture activity as AppCompatActivity and the
                                    // thing from this scan. Thing detail also receives the current
                                    // tenant.
                                    actions.add(ThingDetailBusinessMenuAction.get(activity as AppCompatActivity, scan.thing!!, OpenBleamServices.getTenant()))
                                }
                                // A list is still passed, possibly empty, when the user has roles
                                // but neither privilege.
                                mScannerActionsView?.addBusinessAction(activity, actions)
                            }
                        }
                    }
                } catch (t: Exception) {
                    // Any exception while building, including a failed activity cast, is logged
                    // and leaves the menu as far as it had been changed.
                    LOG.e(t)
                }
            }
        }
    }

    /**
     * Posts to the UI thread so bus and state-machine threads can call it. It clears both the view
     * and the ubcode used for crash reports and splash fallback.
     */
    private fun resetScanner() {
        activity?.runOnUiThread {
            mJalrilioView?.reset()
            currentUbcode = null
            crashlytics.setCustomKey("ubcode", "") // Reset the crash event ubcode
        }
    }

    /**
     * A null event is ignored. The route depends only on OfflineFeature.isActivated, whereas
     * initScanResolver checks both isAllowed and isActivated. For example, an event without a
     * ubcode that arrives after a scan of code X forces the splash for X.
     */
    fun showSplashEvent(event: ShowSplashEvent?) {
        if (event != null) {
            // use the current ubcode when the event has none
            val ubcode: String? = event.ubcode ?: currentUbcode
            // In offline mode the ubcode goes to the offline resolver, and resetActions keeps its
            // previous value.
            if (OfflineFeature.isActivated()) {
                mOfflineScanResolver?.onUbcodeResolved(ubcode)
            } else {
                mStateMachine?.forceSplash(ubcode)
                // Storing the flag here also decides whether the next successful online scan
                // rebuilds the action menu.
                resetActions = event.resetActions
                if (resetActions!!) {
                    setCoverSplashActionClearVisibility(true)
                    mScannerActionsView?.closeCameraActionsMenu()
                }
            }
        }
    }

    /**
     * A null event is ignored. Replaces the cover resolver of the current machine with one built
     * from the event's callback. The swap lasts until initScanResolver builds a new machine, for
     * example on an offline state change.
     */
    fun scanAndOpenOtherAppEvent(event: ScanAndOpenOtherAppEvent?) {
        if (event != null) {
            if (mStateMachine != null) {
                mStateMachine!!.setCoverResolver(ScanAndOpenOtherAppResolver(requireActivity(),
                    event.callback))
            }
            // A null or empty description shows no snackbar; the resolver swap above happens
            // regardless.
            if (event.description != null && !event.description!!.isEmpty()) {
                val view = requireView().findViewById<JalrilioView>(R.id.jalrilio_view)
                Snackbar.make(view, event.description!!, Snackbar.LENGTH_LONG).show()
            }
        }
    }
}
