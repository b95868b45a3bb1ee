/*
 * A RelativeLayout overlay that inflates the scanner controls and manages two menus: camera
 * settings (torch, front or back camera, sniper mode) and a column of business actions added at
 * runtime. Every registered button routes to the single onClick, which flips one expanded flag and
 * then re-runs the check methods or the business toggle, and these recompute visibility from the
 * flags, the local torch flag and the camera's current side. Opening either menu closes the other.
 * Camera changes go to the Cassandra camera together with the scanner view given through
 * setJalrilioScannerView, while fullscreen, clear and sniper-mode clicks go to the listener given
 * through setListener.
 */
package com.jalrilio.openbleam.features.scanner

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalrilio.mdk.JalrilioScannerView
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.mdk.cassandra.Cassandra
import com.jalrilio.mdk.cassandra.camera.CameraSide
import com.jalrilio.mdk.cassandra.camera.CassandraCamera
import com.jalrilio.openbleam.services.common.OpenBleamServices

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

/**
 * Implements View.OnClickListener itself, so every view registered in initViews is handled by the
 * one onClick method below.
 */
class ScannerActionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    companion object {
        private val LOG: Logger = Adele.getLogger(ScannerActionsView::class.java.name)
    }

    private var mListener: CameraActionsViewListener? = null
    private lateinit var tooltip: SimpleTooltip
    /**
     * Fetched once at construction; if it is null, every camera call below is skipped by the safe
     * calls and no camera rows are ever shown.
     */
    private var mCassandraCamera: CassandraCamera? = Cassandra.getCamera()
    /**
     * Every check method first hides its rows and only shows them again while this is true.
     */
    private var mIsCameraActionButtonsExpanded: Boolean = false
    /**
     * Read by toggleBusinessActionsMenu to choose VISIBLE or INVISIBLE for each added action row.
     */
    private var mIsBusinessActionButtonsExpanded: Boolean = false
    /**
     * Kept here rather than read back from the camera; because it starts false, the activate row
     * is the first torch row offered.
     */
    private var mIsTorchOn: Boolean = false
    /**
     * Null until setJalrilioScannerView is called, so setSide calls made before then receive null.
     */
    private var mJalrilioScannerView: JalrilioScannerView? = null

    /**
     * The layout must be inflated before initViews and the check methods look views up; with both
     * flags false at this point, the checks leave every camera row hidden.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.scanner_view, this, true)
        initViews()
        checkSniperMode()
        checkTorch()
        checkCameraSide()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.imageView_scanner_settings).setOnClickListener(this)
        // Built here so the lateinit tooltip is always initialised before toggleCameraActionsMenu
        // or closePhotoModeTooltip dismisses it.
        buildPhotoModeToolTip()
        findViewById<LinearLayout>(R.id.imageView_scanner_settings_flash_disable).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.imageView_scanner_settings_flash_activate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.imageView_scanner_settings_sniper_mode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.imageView_scanner_settings_camera_front).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.imageView_scanner_settings_camera_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_splash_fullscreen).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_splash_clear).setOnClickListener(this)
        // The business column stays invisible until addBusinessAction fills it.
        findViewById<LinearLayout>(R.id.layout_scanner_splash_right).visibility = View.INVISIBLE
        findViewById<View>(R.id.imageView_scanner_actions).setOnClickListener(this)
    }

    /**
     * Hides the sniper row and shows it again only while the camera menu is expanded;
     * checkCameraSide runs after this and can hide it again for the front camera.
     */
    private fun checkSniperMode() {
        (findViewById<LinearLayout>(R.id.imageView_scanner_settings_sniper_mode)).visibility = View.GONE
        if (mIsCameraActionButtonsExpanded) {
            (findViewById<LinearLayout>(R.id.imageView_scanner_settings_sniper_mode)).visibility = View.VISIBLE
        }
    }

    /**
     * While expanded, exactly one torch row is shown: the disable row when the torch is on and the
     * activate row when it is off. When collapsed, both rows stay gone.
     */
    private fun checkTorch() {
        (findViewById<LinearLayout>(R.id.imageView_scanner_settings_flash_disable)).visibility = View.GONE
        (findViewById<LinearLayout>(R.id.imageView_scanner_settings_flash_activate)).visibility = View.GONE
        if (mIsCameraActionButtonsExpanded) {
            if (mIsTorchOn) {
                (findViewById<LinearLayout>(R.id.imageView_scanner_settings_flash_disable)).visibility = View.VISIBLE
            } else {
                (findViewById<LinearLayout>(R.id.imageView_scanner_settings_flash_activate)).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the row that switches to the opposite camera. For example, when expanded on BACK, the
     * front row, the flash layout and the sniper row are visible; on FRONT, only the back row is
     * visible, and flash and sniper are hidden. The flash layout is changed only on these branches
     * and is not reset on collapse.
     */
    private fun checkCameraSide() {
        (findViewById<LinearLayout>(R.id.imageView_scanner_settings_camera_front)).visibility = View.GONE
        (findViewById<LinearLayout>(R.id.imageView_scanner_settings_camera_back)).visibility = View.GONE
        if (mIsCameraActionButtonsExpanded) {
            // With no side yet, it defaults to BACK, but no switch row is shown until the next
            // call reads the new side.
            if (mCassandraCamera?.side == null) {
                mCassandraCamera?.setSide(mJalrilioScannerView, CameraSide.BACK)
            } else {
                when (mCassandraCamera?.side) {
                    CameraSide.BACK -> {
                        findViewById<LinearLayout>(R.id.imageView_scanner_settings_camera_front).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.imageView_scanner_settings_flash_layout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.imageView_scanner_settings_sniper_mode).visibility = View.VISIBLE
                    }
                    CameraSide.FRONT -> {
                        findViewById<LinearLayout>(R.id.imageView_scanner_settings_camera_back).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.imageView_scanner_settings_flash_layout).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.imageView_scanner_settings_sniper_mode).visibility = View.GONE
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun toggleCameraActionsMenu() {
        // The tooltip anchors on the settings button, so it is dismissed before the menu changes.
        // checkCameraSide must run last because it overrides the sniper visibility set by
        // checkSniperMode.
        tooltip.dismiss()
        checkSniperMode()
        checkTorch()
        checkCameraSide()

    }

    /**
     * With removeActions true, every added row is removed and the column is hidden. With false,
     * each row is shown or hidden from mIsBusinessActionButtonsExpanded. The
     * imageView_scanner_actions toggle is never removed or hidden itself.
     */
    private fun toggleBusinessActionsMenu(removeActions: Boolean) {
        val childCount = (findViewById<LinearLayout>(R.id.layout_scanner_splash_right)).childCount

        // Walk backwards so that removing a child does not skip the next one
        for (i in childCount - 1 downTo 0) {
            val v = findViewById<LinearLayout>(R.id.layout_scanner_splash_right).getChildAt(i)

            v?.let {
                if (v.id != R.id.imageView_scanner_actions) {
                    if (removeActions) {
                        findViewById<LinearLayout>(R.id.layout_scanner_splash_right).removeView(v)
                    } else {
                        if (mIsBusinessActionButtonsExpanded) {
                            v.visibility = View.VISIBLE
                        } else {
                            v.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    // The whole column is hidden when the loop reaches the toggle, which is the
                    // only child kept.
                    if (removeActions) {
                        findViewById<LinearLayout>(R.id.layout_scanner_splash_right).visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * These are the public ways to collapse each menu: they clear the flag and then recompute, so
     * calling them on an already closed menu changes nothing.
     */
    fun closeCameraActionsMenu() {
        mIsCameraActionButtonsExpanded = false
        toggleCameraActionsMenu()
    }

    fun closeBusinessActionsMenu(removeActions: Boolean) {
        mIsBusinessActionButtonsExpanded = false
        toggleBusinessActionsMenu(removeActions)
    }

    fun setListener(listener: CameraActionsViewListener) {
        mListener = listener
    }

    fun setJalrilioScannerView(jalrilioScannerView: JalrilioScannerView) {
        mJalrilioScannerView = jalrilioScannerView
    }

    /**
     * The fullscreen and clear buttons are mutually exclusive: showing one hides the other. The
     * recursion stops because the nested call passes false.
     */
    fun setCoverSplashActionFullScreenVisibility(visible: Boolean) {
        if (visible) {
            findViewById<ImageView>(R.id.imageView_splash_fullscreen).visibility = View.VISIBLE
            setCoverSplashActionClearVisibility(false)
        } else {
            findViewById<ImageView>(R.id.imageView_splash_fullscreen).visibility = View.GONE
        }
    }

    fun setCoverSplashActionClearVisibility(visible: Boolean) {
        if (visible) {
            findViewById<ImageView>(R.id.imageView_splash_clear).visibility = View.VISIBLE
            setCoverSplashActionFullScreenVisibility(false)
        } else {
            findViewById<ImageView>(R.id.imageView_splash_clear).visibility = View.GONE
        }
    }

    /**
     * Needs a non-null activity and a non-empty list; otherwise the column is hidden. Rows are
     * inflated on the UI thread and inserted at increasing indexes, so the list keeps its order
     * ahead of existing children. For example, [A, B] added to [toggle] gives [A, B, toggle]. Rows
     * are added to any already present; clearActions removes them.
     */
    fun addBusinessAction(activity: Activity?, businessActions: List<BusinessMenuAction>?) {

        if (activity != null
            && businessActions != null
            && businessActions.isNotEmpty()) {

            activity.runOnUiThread {
                var index = 0
                for (businessAction in businessActions) {
                    val layout = LayoutInflater.from(context)
                        .inflate(R.layout.scanner_action_view, findViewById<LinearLayout>(R.id.layout_scanner_splash_right), false)
                    // Each new row starts hidden until the business menu is expanded.
                    layout.visibility = View.INVISIBLE
                    val textView = layout.findViewById<TextView>(R.id.scanner_action_textView)
                    textView.setText(businessAction.text)
                    val iconView = layout.findViewById<ImageView>(R.id.scanner_action_imageView)
                    iconView.setImageResource(businessAction.icon)
                    layout.setOnClickListener(businessAction.onClickListener)
                    findViewById<LinearLayout>(R.id.layout_scanner_splash_right).addView(layout, index++)
                }
                (findViewById<LinearLayout>(R.id.layout_scanner_splash_right)).visibility = View.VISIBLE
            }
        } else {
            // post queues the hide on this view's UI thread, matching the runOnUiThread path
            // above.
            post { findViewById<LinearLayout>(R.id.layout_scanner_splash_right).visibility = View.INVISIBLE }
        }
    }

    /**
     * Collapses the business menu, removes every added row and hides the column.
     */
    fun clearActions() {
        closeBusinessActionsMenu(true)
        findViewById<LinearLayout>(R.id.layout_scanner_splash_right).visibility = View.INVISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each menu button flips its own flag and then force-closes the other menu, so at most
            // one menu is expanded after any click.
            R.id.imageView_scanner_settings -> {
                mIsCameraActionButtonsExpanded = !mIsCameraActionButtonsExpanded
                toggleCameraActionsMenu()
                closeBusinessActionsMenu(false)
            }
            R.id.imageView_scanner_actions -> {
                mIsBusinessActionButtonsExpanded = !mIsBusinessActionButtonsExpanded
                toggleBusinessActionsMenu(false)
                closeCameraActionsMenu()
            }
            R.id.imageView_scanner_settings_camera_front -> {
                // After the switch, checkCameraSide swaps which switch row shows and whether flash
                // and sniper are offered.
                mCassandraCamera?.setSide(mJalrilioScannerView, CameraSide.FRONT)
                checkCameraSide()
            }
            R.id.imageView_scanner_settings_camera_back -> {
                mCassandraCamera?.setSide(mJalrilioScannerView, CameraSide.BACK)
                checkCameraSide()
            }
            R.id.imageView_scanner_settings_flash_disable -> {
                // The torch flag is set locally, pushed to the camera, and then checkTorch swaps
                // the disable and activate rows.
                mIsTorchOn = false
                mCassandraCamera?.setFlash(mIsTorchOn)
                checkTorch()
            }
            R.id.imageView_scanner_settings_flash_activate -> {
                mIsTorchOn = true
                mCassandraCamera?.setFlash(mIsTorchOn)
                checkTorch()
            }
            R.id.imageView_splash_fullscreen -> {
                mListener?.onFullScreenButton()
            }
            R.id.imageView_splash_clear -> {
                // The listener is told first, then every business action is removed and the column
                // hidden.
                mListener?.onClearButton()
                clearActions()
            }

            R.id.imageView_scanner_settings_sniper_mode -> {
                mListener?.onSniperMode()
                // Saving true makes isPhotoModeTooltipEnabled return false from then on, so the
                // sniper tooltip stops being shown.
                OpenBleamServices.savePreference("PhotoModeWasOpen", true)
            }
        }
    }

    private fun buildPhotoModeToolTip() {
        tooltip = SimpleTooltip.Builder(context)
            .anchorView(findViewById(R.id.imageView_scanner_settings))
            .text(resources.getString(R.string.scanner_sniper_tooltip))
            .arrowColor(resources.getColor(R.color.colorPrimary))
            .backgroundColor(resources.getColor(R.color.colorPrimary))
            .textColor(Color.WHITE)
            .gravity(Gravity.END)
            .animated(true)
            .transparentOverlay(true)
            .build()
    }

    fun isPhotoModeTooltipEnabled(): Boolean {
        // The default is false, so the tooltip stays enabled until sniper mode has been opened
        // once.
        return !OpenBleamServices.getPreference("PhotoModeWasOpen", false)
    }

    fun showPhotoModeTooltip() {
        if (isPhotoModeTooltipEnabled()) {
            try {
                // The tooltip is rebuilt on each show; an IllegalArgumentException from building
                // or showing it is logged instead of propagated.
                buildPhotoModeToolTip()
                tooltip.show()
            } catch (ex: IllegalArgumentException) {
                LOG.e(ex)
            }
        }
    }

    fun closePhotoModeTooltip() {
        tooltip.dismiss()
    }
}
