/*
 * Base fragment that holds its presenter, navigates through the Navigation component and disposes
 * Rx subscriptions on destroy. It also toggles a standard submit button and progress bar.
 */
package com.jalrilio.openbleam.features.core

import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment<P> : Fragment(), BaseView<P> {

    /**
     * Only setPresenter can set this from outside the class hierarchy. It stays null until a
     * presenter is attached.
     */
    var mPresenter: P? = null
        protected set
    protected val mDisposable = CompositeDisposable()

    override fun setPresenter(presenter: P) {
        mPresenter = presenter
    }

    override fun navigate(resId: Int) {
        findNavController().navigate(resId)
    }

    override fun onDestroy() {
        mDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Needs the fragment's view to exist and throws otherwise. A missing button or progress bar is
     * skipped. INVISIBLE keeps the bar's layout space while it is hidden.
     */
    fun setCommonLoadingIndicator(active: Boolean) {
        view!!.findViewById<Button?>(R.id.button_submit)?.isEnabled = !active
        if (active) view!!.findViewById<ProgressBar?>(R.id.progressbar_form)?.visibility = View.VISIBLE
        else view!!.findViewById<ProgressBar?>(R.id.progressbar_form)?.visibility = View.INVISIBLE
    }
}
