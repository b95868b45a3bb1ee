package com.jalrilio.openbleam.features.ui.past_screen

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.jalrilio.openbleam.R
import com.jalrilio.openbleam.features.auth.profile.header.UserHeaderContract
import com.jalrilio.openbleam.features.auth.profile.header.UserHeaderFragment
import com.jalrilio.openbleam.features.auth.profile.header.UserHeaderPresenter
import com.jalrilio.openbleam.features.core.BaseFragment
import com.jalrilio.openbleam.features.core.PastScreenFeatureConfiguration
import com.jalrilio.openbleam.features.core.getFeaturesConfiguration
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.scan_historic.OnScanHistoricFilterEvent
import com.jalrilio.openbleam.features.scan_historic.ScanHistoricContract
import com.jalrilio.openbleam.features.scan_historic.ScanHistoricFragment
import com.jalrilio.openbleam.features.scan_historic.ScanHistoricPresenter
import com.jalrilio.openbleam.services.auth.OpenBleamUser
import com.jalrilio.openbleam.services.auth.event.OnUserMeEvent
import com.jalrilio.openbleam.services.common.event.ServiceRxBus

/**
 * View of the *Past Screen*. This module displays the user header and the available historical scan events.
 *
 * **The component that contains this [Fragment] is the *Past Screen* module of the app.**
 *
 * @property mHeaderUserPresenter: ([UserHeaderPresenter] object)
 *
 * **Implemented contracts :** [PastScreenContract.View]
 *
 * **Super Class :** [BaseFragment]<[PastScreenContract.Presenter]> : [Fragment]
 *
 */
class PastScreenFragment : BaseFragment<PastScreenContract.Presenter>(), PastScreenContract.View {

    // - Companion declaration
    companion object

    /**
     * Nothing shown sets this to false, so the settings button stays visible.
     */
    private var mShowSettingsButton = true
    /**
     * Read once when the fragment is constructed. It is null when there is no features
     * configuration or no pastScreen entry, and then the default toolbar tint is kept.
     */
    private val conf = getFeaturesConfiguration()?.pastScreen
    private var mHeaderUserPresenter: UserHeaderContract.Presenter? = null

    /**
     * Set the feature layout.
     * @param inflater: [LayoutInflater] object
     * @param container: nullable [ViewGroup] object
     * @param savedInstanceState: nullable [Bundle] object
     * @return nullable [View] object
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.past_screen_frag, container, false)
    }

    /**
     * Called immediately after [.onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     * @param view The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     * @see .onCreateView
     *
     * @see .onActivityCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // view is non-null here because onCreateView returned the inflated layout.
        // requireContext() is evaluated at click time, not when the listener is set.
        this.view!!.findViewById<ImageButton>(R.id.imageButton_past_settings)
                .setOnClickListener { mPresenter?.openSettingsScreen(requireContext()) }
        if (!this.mShowSettingsButton)
            this.view!!.findViewById<ImageButton>(R.id.imageButton_past_settings)?.visibility = View.GONE

        this.view!!.findViewById<FrameLayout>(R.id.layout_past_auth_inciter)
                .setOnClickListener { mPresenter?.openAuthScreen(requireContext()) }

        // The tint is only applied when the configuration supplies a foreground colour. It is used
        // as a colour resource id, and SRC_ATOP recolours the icon's pixels while keeping its
        // transparency.
        conf?.toolbar?.foregroundColor?.let {
            this.view!!.findViewById<ImageButton>(R.id.imageButton_past_settings).setColorFilter(
                    resources.getColor(this.conf!!.toolbar!!.foregroundColor!!),
                    PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    private var mSubscribed = false

    /**
     * Called when a child fragment is attached to this fragment.
     * Creates the presenter of the child and listens to the user and filter events.
     *
     * @param childFragment: [Fragment] object that contains the child fragment
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        // Runs once per attached child. Each child gets its presenter here, and only the header
        // presenter is kept so updateHeaderUser can forward to it.
        if(childFragment is UserHeaderFragment){
            mHeaderUserPresenter = UserHeaderPresenter(childFragment, true, true)
        }else if(childFragment is ScanHistoricFragment){
            /* Create the presenter of the Scan Historic fragment */
            ScanHistoricPresenter(childFragment)
        }

        // The subscriptions are held in mDisposable so they end with it rather than outliving the
        // fragment. Only the first attached child adds them.
        if (mSubscribed) return
        mSubscribed = true
        mDisposable.addAll(
                RxBus.listen(AuthenticatedUserEvent::class.java)
                        .subscribe {
                            // Bus events can be delivered off the main thread, so view work is
                            // posted to the UI thread. Both the authenticated-user and user-me
                            // events route to the same presenter method.
                            requireActivity().runOnUiThread { mPresenter?.updateUserInformation(it.user) }
                        },
                ServiceRxBus.listen(OnUserMeEvent::class.java)
                        .subscribe {
                            requireActivity().runOnUiThread { mPresenter?.updateUserInformation(it.user)}
                        },
                RxBus.listen(OnScanHistoricFilterEvent::class.java)
                        .subscribe {
                            requireActivity().runOnUiThread {
                                // The user header is hidden while the scan history filter is
                                // visible and shown again once it closes.
                                if (it.isVisible) view!!.findViewById<LinearLayout>(R.id.layout_header_user)?.visibility = View.GONE
                                else view!!.findViewById<LinearLayout>(R.id.layout_header_user)?.visibility = View.VISIBLE
                            }
                        }
        )

    }

    /**
     * Called when the Fragment is visible to the user.
     * This is generally
     * tied to [Activity.onStart] of the containing
     * Activity's lifecycle.
     */
    override fun onStart() {
        // The presenter starts only after super.onStart(), so the view hierarchy exists. If no
        // presenter has been set yet, nothing happens.
        super.onStart()

        /* Call the start method of the View Model (Presenter) */
        mPresenter?.start(requireContext())
    }

    /**
     * Update the current authentication inciter layout visibility in [PastScreenFragment].
     * @param visible: boolean that indicate if the authentication inciter layout is visible into screen
     */
    override fun setAuthInciterLayoutVisibility(visible: Boolean) {
        // GONE, rather than INVISIBLE, also frees the space the inciter takes in the layout.
        if (visible) view!!.findViewById<FrameLayout>(R.id.layout_past_auth_inciter)?.visibility = View.VISIBLE
        else view!!.findViewById<FrameLayout>(R.id.layout_past_auth_inciter)?.visibility = View.GONE
    }

    /**
     * Update the current header user in [PastScreenFragment].
     * @param user: [OpenBleamUser] object that contains the current authenticated user information
     */
    override fun updateHeaderUser(user: OpenBleamUser) {
        // Does nothing until the UserHeaderFragment child has attached and its presenter exists.
        mHeaderUserPresenter?.updateUserInformation(user)
    }

}
